/*
 * Shows the launcher's app grid: a six-column recycler list filled from AppManager's entries
 * through a FilterTask whose result is handed to the adapter. AppManager data changes are
 * debounced and then rerun that task, and the sort dialog reruns it directly. Clicking an item
 * opens the app, and a long press or the menu key on an item opens an info dialog. The menu key on
 * either button opens the sort dialog. The last focused item is kept in mFocusItem so showing the
 * fragment again can restore it, and a home-key event from EventBus closes both dialogs.
 */
package com.selnolia.cnc.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnolia.cnc.R;
import com.selnolia.cnc.adapter.AppsAdapter;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.dialog.AppInfoDialog;
import com.selnolia.cnc.dialog.SortDialog;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.main.CncActivity;
import com.selnolia.cnc.tool.AppDataListener;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.custom.skin.ZWallpaperTool;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.lic.tool.anim.AnimationHelper;
import org.lic.tool.recycle.FilterResult;
import org.lic.tool.recycle.FilterTask;
import org.lic.widget.old.SnapRecyclerView;

/**
 * Launcher的对应的app盘碟宫格列表的碎片<br/>
 * 用于显示盘碟宫格图标列表的Fragment
 */
public class AppsFragment extends Fragment
		implements View.OnClickListener, AppDataListener, View.OnKeyListener, View.OnFocusChangeListener {
	private AppInfoDialog dialog;// 应用操作弹窗
	private SnapRecyclerView mList;// 列表
	private TextView mHintView;
	private AppsAdapter mAdapter;// 适配器
	private ZWallpaperTool mWallpaperTool;
	private SortDialog sortDialog;
	private Handler mHandler = new Handler();
	/**
	 * Last grid item that gained focus; set to null when a button gains focus, so focusList then
	 * falls back to the first grid child.
	 */
	private View mFocusItem = null;

	// 盘碟的数据获取相关的
	private Runnable updateAppData = new Runnable() {

		@Override
		public void run() {
			// Posted by onDataChanged after a 300 ms delay, so a burst of data changes leads to a
			// single reload.
			mAppTask.filter(null, true, true);
		}
	};
	private final Runnable HIDE_REMINDS = new Runnable() {

		@Override
		public void run() {
			// Fades the hint to alpha 0 over 3000 ms and hides it; onHiddenChanged sets alpha back
			// to 1 and makes it visible before posting this again.
			AnimationHelper.create(mHintView).ofFloat("alpha", 0).setDuration(3000).autoCancel().autoGone().start();
		}
	};
	private FilterTask<Integer, AppEntry> mAppTask = new FilterTask<Integer, AppEntry>() {

		@Override
		protected List<AppEntry> getNewList() {
			// Copies the entries into a new list, so the task's work does not change the manager's
			// own list.
			return new ArrayList<>(AppManager.getInstance(getActivity()).getAppEntries());
		}

		// Does nothing, so entries keep the order in which AppManager returns them.
		@Override
		protected void sort(List<AppEntry> list) {
		}

		@Override
		protected List<AppEntry> getScrapList() {
			return mAdapter.getList();
		}

		@Override
		protected List<AppEntry> filter(List<AppEntry> list) {
			return list;
		}

		@Override
		protected void onResult(FilterResult<AppEntry> result) {
			mAdapter.setList(result);
		}

		@Override
		protected Integer getKey(AppEntry item) {
			// Entries are keyed by their icon key.
			return item.getIconKey();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		AppManager appManager = AppManager.getInstance(getActivity());
		// Built in onCreate, before onCreateView, so the adapter exists when the list is attached
		// and when getScrapList reads it.
		mAdapter = new AppsAdapter(getActivity(), appManager.getAppLoader());
		// 点击盘碟
		mAdapter.setOnItemClickListener(
				(view, list, position) -> Utils.openAppWithCheckLock(getActivity(), list.get(position)));
		// 长按盘碟
		mAdapter.setOnItemLongClickListener((view, list, position) -> {
			showAppDialog(list.get(position));
			return true;
		});
		mAdapter.setOnItemFocusChangeListener((view, hasFocus, list, position) -> {
			if (hasFocus) {
				mFocusItem = view;
			}
		});
		// Menu key down on a grid item opens that app's info dialog; other keys return false so
		// normal key handling goes on.
		mAdapter.setOnItemKeyListener((view, keyCode, event, list, position) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					showAppDialog(list.get(position));
					return true;
				}
			}
			return false;
		});
	}

	@Subscribe
	public void onEvent(AnyEventType event) {
		// On the home key, closes any dialog this fragment opened.
		if (event.getMessage().equals("pressHomeKey")) {
			dismissShowAppDialog();
			dismissSortDialog();
		}
	}

	private void showAppDialog(AppEntry item) {
		dialog = new AppInfoDialog(getActivity(), item);
		// When the dialog reports a change from oldId to newId, the adapter updates its startup
		// state to match.
		dialog.setOnOperateListener((oldId, newId) -> mAdapter.updateStartup(oldId, newId));
		dialog.show();
	}

	private void dismissShowAppDialog() {
		// The null check makes this a no-op when no dialog is open, and clearing the field keeps a
		// later call from dismissing it twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once registered, onDataChanged runs whenever the app data changes.
		AppManager.getInstance(getActivity()).registerListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Each time the fragment is shown again, it restores focus and shows the hint; the
			// hint fades 8000 ms later, and the earlier pending fade is removed first so only one
			// is queued.
			focusList(0);
			mHintView.setAlpha(1);
			mHintView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(HIDE_REMINDS);
			mHandler.postDelayed(HIDE_REMINDS, 8000);
		}
	}

	/**
	 * Tries the saved item first, then the first visible child. If neither takes focus, it retries
	 * every 100 ms: attempts 0 to 3 give at most four tries over about 300 ms.
	 */
	private void focusList(final int attempt) {
		if (mFocusItem != null && mFocusItem.requestFocus()) {
			return;
		}
		if (mList.getChildCount() > 0) {
			View child = mList.getChildAt(0);
			if (child != null && child.requestFocus()) {
				return;
			}
		}
		if (attempt < 3) {
			mHandler.postDelayed(() -> {
				focusList(attempt + 1);
			}, 100);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppManager.getInstance(getActivity()).unregisterListener(this);
		EventBus.getDefault().unregister(this);
		dismissShowAppDialog();
		dismissSortDialog();
	}

	// 初始化设置界面和按钮跳转的意图以及对盘碟的监听
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_apps, container, false);

		if (SelnoliaBoxPermissions.isWallpaper(getContext())) {
			mWallpaperTool = new ZWallpaperTool(getContext(), new ZWallpaperTool.ZWallpaperListener() {

				@Override
				public void wallpaper(Drawable drawable) {
					v.setBackground(drawable);
				}
			});
		}
		mHintView = (TextView) v.findViewById(R.id.home_app_hint);

		mList = (SnapRecyclerView) v.findViewById(R.id.gvs_apps);
		// Six columns per row.
		mList.setLayoutManager(new GridLayoutManager(getActivity(), 6));
		((SimpleItemAnimator) mList.getItemAnimator()).setSupportsChangeAnimations(false);
		mList.setAdapter(mAdapter);

		setupListener(v, R.id.back_btn);
		setupListener(v, R.id.bt_menu);

		// First load of the grid from AppManager's current entries.
		mAppTask.filter(null, true, false);
		return v;
	}

	private void setupListener(View view, int buttonId) {
		Button button = (Button) view.findViewById(buttonId);
		// Each button sends its focus, click and key events to this fragment.
		button.setOnFocusChangeListener(this);
		button.setOnClickListener(this);
		button.setOnKeyListener(this);
	}

	// 回到首页
	private void backToHome() {
		((CncActivity) getActivity()).backToHome();
	}

	@Override
	public void onDataChanged(AppManager am) {
		// Example: three changes 100 ms apart each cancel the earlier post, so the reload runs
		// once, 300 ms after the last change.
		mHandler.removeCallbacks(updateAppData);
		mHandler.postDelayed(updateAppData, 300);
	}

	@Override
	public void onInitComplete() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			backToHome();
			break;
		case R.id.bt_menu:
			showSortDialog();
			break;
		}
	}

	private void showSortDialog() {
		sortDialog = new SortDialog(getActivity()) {

			@Override
			protected void onSort() {
				// Reloads the grid after the user picks a sort.
				mAppTask.filter(null, true, false);
			}

		};
		sortDialog.show();
	}

	private void dismissSortDialog() {
		if (sortDialog != null) {
			sortDialog.dismiss();
			sortDialog = null;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key on the back or menu button opens the sort dialog, the same as clicking
			// the menu button.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				showSortDialog();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focus on a button clears the saved grid item.
			mFocusItem = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWallpaperTool != null) {
			// mWallpaperTool is set only when the wallpaper permission check passed, so the null
			// check is needed.
			mWallpaperTool.release();
		}
	}

}
