/*
 * Shows a grid of apps and shortcuts the user has added, and saves that selection and its order in
 * a greenDAO table. onCreateView builds the grid and starts mAppTask, whose onResult matches
 * stored rows to installed entries to fill hasAddAppList. A bottom dialog lists every entry so the
 * user can add or remove one, with a database insert or delete each time. A long press starts sort
 * mode, in which D-pad keys post move events that this fragment's own onEvent receives to reorder
 * items, and leaving sort mode rewrites the table. isSort, fromPosition, toPosition and
 * hasAddAppList are shared between the adapter callbacks and the EventBus handler.
 */
package com.selnolia.cnc.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greendao.dao.AddAppInfoDao;
import com.selnolia.cnc.R;
import com.selnolia.cnc.adapter.AddAppsAdapter;
import com.selnolia.cnc.adapter.AllAppsForChooseAdaper;
import com.selnolia.cnc.bean.AddAppInfo;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.dialog.AppInfoDialog;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.listener.MyItemTouchHelper;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.main.CncActivity;
import com.selnolia.cnc.main.CncApplication;
import com.selnolia.cnc.tool.AppDataListener;
import com.selnolia.cnc.tool.DateUtils;
import com.selnolia.cnc.tool.SpaceItemDecoration;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.ViewFinder;
import com.selnolia.cnc.view.MyRecycleView;
import com.selnolia.custom.skin.ZWallpaperTool;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.lic.tool.anim.AnimationHelper;
import org.lic.tool.recycle.FilterResult;
import org.lic.tool.recycle.FilterTask;

/**
 * Receives clicks and focus on the up arrow, and AppManager change notifications through
 * AppDataListener.
 */
public class AddAppsFragment extends Fragment implements View.OnClickListener, AppDataListener,View.OnFocusChangeListener {

    private ImageView arrowUp;
    private MyRecycleView appList;
    private AddAppsAdapter mAdapter;
    private MyRecycleView chooseAppList;
    private Dialog addDialog;
    private AllAppsForChooseAdaper chooseAppAdapter;
    private ImageView slideLeft,slideRight;
    private TextView mHintView_1;
    private TextView mHintView_2;
    private AddAppInfoDao addAppInfoDao;
    /**
     * While sorting, fromPosition is the current index of the item being moved and toPosition its
     * target. After each move fromPosition takes the toPosition value, so it keeps following the
     * same item.
     */
    private int fromPosition,toPosition;
    private Handler mHandler = new Handler();
    private ViewFinder finder;
    /**
     * Every entry from the last filter result, and the list shown in the choose dialog.
     */
    private List<AppEntry> appEntryList = new ArrayList<>();
    /**
     * Entries the user has added, in stored order, and the list handed to mAdapter.
     */
    private List<AppEntry> hasAddAppList = new ArrayList<>();
    /**
     * True from a long press until cancelAppSort runs, and D-pad moves only happen while it is
     * true.
     */
    private boolean isSort = false;
    private Parcelable chooseAppListState,appListState;
    /**
     * Number of grid columns. Up and down moves shift the index by this amount, so with 6 columns
     * moving up from index 8 targets index 2.
     */
    private int spanCount = 6;
    private ZWallpaperTool mWallpaperTool;

    private AppInfoDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_apps,container,false);
        // The wallpaper tool is created only when the permission check passes, and it sets the
        // loaded drawable as the root view's background.
        if(SelnoliaBoxPermissions.isWallpaper(getContext())){
            mWallpaperTool = new ZWallpaperTool(getContext(), new ZWallpaperTool.ZWallpaperListener(){
                @Override
                public void wallpaper(Drawable wallpaper) {
                    v.setBackground(wallpaper);
                }
            });
        }
        // The subscription stays until onDestroy, and the handlers below depend on it, including
        // for events this fragment posts itself.
        EventBus.getDefault().register(this);
        addAppInfoDao = CncApplication.instance.getDaoSession().getAddAppInfoDao();
        finder = new ViewFinder(v);
        mHintView_1 = (TextView) finder.findView(R.id.add_app_hint_1);
        mHintView_2 = (TextView)finder.findView(R.id.add_app_hint_2);
        appList = (MyRecycleView)finder.findView(R.id.add_apps);
        arrowUp = (ImageView) finder.findView(R.id.arrowUp);
        arrowUp.setOnClickListener(this);
        arrowUp.setOnFocusChangeListener(this);
        setAppListRecycleView();
        // Starts the first load of entries. Its result arrives in mAppTask.onResult, which reads
        // the stored rows.
        mAppTask.filter(null, true,false);
        deleteRepeatAppInfoData();
        return v;
    }

    @Subscribe
    public void onEvent(AnyEventType event) {
        // The home key closes both the choose dialog and the app info dialog.
        if(event.getMessage().equals("pressHomeKey")){
            dismissChooseAppsDialog();
            dismissShowAppDialog();
        }

        // The focus request is posted to a Handler so that it runs after pending layout. In sort
        // mode it focuses the item marked as being edited instead of the given code. A view holder
        // that is not laid out returns null, and the exception this causes is caught.
        if (event.getMessage().equals("chooseAddAppItem")) {
            int position = event.getCode();
            new Handler().post(() -> {
                try {
                    if (isSort) {
                        for (int i = 0; i < hasAddAppList.size(); i++)
                            if (hasAddAppList.get(i).isEdit()) {
                                appList.findViewHolderForAdapterPosition(i).itemView.requestFocus();
                            }
                    } else {
                        appList.findViewHolderForAdapterPosition(position).itemView.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Focuses an item in the dialog grid after layout. Any failure, such as a null view
        // holder, is ignored.
        if (event.getMessage().equals("chooseFocusItem")) {
            int position = event.getCode();
            new Handler().post(() -> {
                try {
                    chooseAppList.findViewHolderForAdapterPosition(position).itemView.requestFocus();
                } catch (Exception e) {
                }
            });
        }

        // Entering sort mode cancels the pending fade, hides the first hint and shows the second.
        // Leaving it only hides the second hint.
        if (event.getMessage().equals("isEditSort")) {
            if(event.getFlag()){
                mHandler.removeCallbacks(HIDE_REMINDS);
                mHintView_1.setVisibility(View.GONE);
                mHintView_2.setVisibility(View.VISIBLE);
            }else {
                mHintView_2.setVisibility(View.GONE);
            }
        }

        // Shows the first hint fully opaque again and restarts the 8000 ms timer after which
        // HIDE_REMINDS fades it.
        if (event.getMessage().equals("showHideReminds")) {
            mHandler.removeCallbacks(HIDE_REMINDS);
            mHintView_1.setAlpha(1);
            mHintView_1.setVisibility(View.VISIBLE);
            mHintView_2.setVisibility(View.GONE);
            mHandler.postDelayed(HIDE_REMINDS,8000);
        }

        // Replaces the whole table with hasAddAppList in its current order so that a new sort
        // order is kept. A null shortcut name is stored as an empty string, which onResult later
        // matches back to an entry with no shortcut.
        if(event.getMessage().equals("updateTableData")){
            addAppInfoDao.deleteAll();
            for(AppEntry e : hasAddAppList){
                AddAppInfo info = new AddAppInfo();
                info.setHasAdd(true);
                info.setPackageName(e.getPackageName());
                info.setAddTime(e.getAddTime());
                if(e.getShortcutName()!=null){
                    info.setShortcutName(e.getShortcutName());
                }else {
                    info.setShortcutName("");
                }
                addAppInfoDao.insert(info);
            }
        }

        // In sort mode, back leaves sort mode at toPosition, the moved item's current index.
        // Otherwise it returns to the home screen.
        if(event.getMessage().equals("clickBack")){
            if(isSort){
                cancelAppSort(toPosition);
            }else {
                ((CncActivity)getActivity()).addAppBackToHome();
            }
        }

        // The four move handlers take the item's current index from the event code and set the
        // target one step away: ±1 for left and right, ±spanCount for up and down.
        if (event.getMessage().equals("leftMove")) {
            int position = event.getCode();
            fromPosition = position;
            toPosition = position - 1;
            startMoveAppSort();
        }

        if (event.getMessage().equals("rightMove")) {
            int position = event.getCode();
            fromPosition = position;
            toPosition = position + 1;
            startMoveAppSort();
        }

        if (event.getMessage().equals("upMove")) {
            int position = event.getCode();
            fromPosition = position;
            toPosition = position - spanCount;
            startMoveAppSort();
        }

        if (event.getMessage().equals("downMove")) {
            int position = event.getCode();
            fromPosition = position;
            toPosition = position + spanCount;
            startMoveAppSort();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the up arrow goes back home, the same as focusing it.
        if(v.getId() == R.id.arrowUp){
            ((CncActivity)getActivity()).addAppBackToHome();
        }
    }

    /**
     * The layout manager state is saved before onItemMove and restored after it so that the scroll
     * position does not jump. fromPosition then follows the item to its new index.
     */
    private void startMoveAppSort() {
        appListState = appList.getLayoutManager().onSaveInstanceState();
        mAdapter.onItemMove(fromPosition, toPosition);
        appList.getLayoutManager().onRestoreInstanceState(appListState);
        fromPosition = toPosition;
    }

    private void cancelAppSort(int position) {
        EventBus.getDefault().post(new AnyEventType("updateTableData"));
        EventBus.getDefault().post(new AnyEventType("isEditSort", false));
        hasAddAppList.get(position).setEdit(false);
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new AnyEventType("chooseAddAppItem", position));
        isSort = false;
    }

    /**
     * Sets up a grid with spanCount columns and stable IDs, turns off change animations so
     * refreshes do not flash items, and attaches drag support through MyItemTouchHelper.
     */
    public void setAppListRecycleView() {
        appList.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        ((SimpleItemAnimator) appList.getItemAnimator()).setSupportsChangeAnimations(false);
        appList.addItemDecoration(new SpaceItemDecoration(5));
        AppManager appManager = AppManager.getInstance(getActivity());
        mAdapter = new AddAppsAdapter(getActivity(), appManager.getAppLoader());
        mAdapter.setHasStableIds(true);
        appList.setAdapter(mAdapter);
        new ItemTouchHelper(new MyItemTouchHelper(mAdapter)).attachToRecyclerView(appList);
        mAdapter.setOnItemClickListener((view, data, position) -> {
            // The index one past the end of the data belongs to the extra trailing tile, which
            // opens the choose dialog. In sort mode a click on any other item ends sorting at that
            // index.
            if (position == data.size()) {
                showChooseAppsDialog();
            } else {
                if(isSort){
                    cancelAppSort(position);
                }else {
                    Utils.openAppWithCheckLock(getActivity(), data.get(position));
                }
            }
        });

        mAdapter.setOnItemLongClickListener((view, data, position) -> {
            // A long press on the trailing tile is not consumed. On any other item it starts sort
            // mode with that item as both source and target, and marks only that item for editing.
            if (position == data.size()) {
                return false;
            } else {
                fromPosition = position;
                toPosition = position;
                isSort = true;
                EventBus.getDefault().post(new AnyEventType("isEditSort", true));
                for(int i=0;i<data.size();i++){
                    if(i == position){
                        data.get(i).setEdit(true);
                    }else {
                        data.get(i).setEdit(false);
                    }
                }
                mAdapter.setList(hasAddAppList);
                return true;
            }
        });

        // Publishes position flags for other subscribers. These flags are sent on both focus gain
        // and focus loss because hasFocus is not checked. Example with 10 items and 6 columns:
        // index 3 gives isFirst false, isLast false, isFirstRow true and downEnable true (3+6 <
        // 10), while index 4 gives downEnable false (4+6 = 10).
        mAdapter.setOnItemFocusChangeListener((view,hasFocus,data,position) -> {
            int size = data.size();
            if(size > 0){
                if(position == 0){
                    EventBus.getDefault().post(new AnyEventType("isFirst", true));
                }else {
                    EventBus.getDefault().post(new AnyEventType("isFirst", false));
                }

                if (position == size - 1) {
                    EventBus.getDefault().post(new AnyEventType("isLast", true));
                }else {
                    EventBus.getDefault().post(new AnyEventType("isLast", false));
                }

                if(position < spanCount){
                    EventBus.getDefault().post(new AnyEventType("isFirstRow", true));
                }else {
                    EventBus.getDefault().post(new AnyEventType("isFirstRow", false));
                }

                if(position + spanCount < size){
                    EventBus.getDefault().post(new AnyEventType("downEnable", true));
                }else {
                    EventBus.getDefault().post(new AnyEventType("downEnable", false));
                }
            }
        });

        // Menu opens the info dialog for the item. In sort mode the D-pad posts move events and
        // returns true so focus does not move away. Keys on the trailing tile and any exception
        // fall through to false.
        mAdapter.setOnItemKeyListener((view, keyCode, event,data,position) -> {
            try {
                if (position == data.size()) {
                    return false;
                }
                AppEntry model = data.get(position);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        showAppDialog(model);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isSort) {
                        EventBus.getDefault().post(new AnyEventType("upMove", position));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isSort) {
                        EventBus.getDefault().post(new AnyEventType("downMove",position));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isSort) {
                        EventBus.getDefault().post(new AnyEventType("leftMove", position));
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isSort) {
                        EventBus.getDefault().post(new AnyEventType("rightMove", position));
                        return true;
                    }
                }
            }catch (Exception e){

            }
            return false;
        });
    }

    /**
     * Changes made in the dialog are passed to the grid adapter as an old and new ID.
     */
    private void showAppDialog(AppEntry info) {
        dialog = new AppInfoDialog(getActivity(),info);
        dialog.setOnOperateListener((oldId, newId) -> mAdapter.updateStartup(oldId, newId));
        dialog.show();
    }

    /**
     * Clearing the field after dismissing keeps a second call from acting on a dismissed dialog.
     */
    private void dismissShowAppDialog() {
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Reload scheduled by onDataChanged, so a burst of change notifications becomes a single
     * filter run.
     */
    private Runnable updateAppData = new Runnable() {
        @Override
        public void run() {
            mAppTask.filter(null, true, true);
        }
    };

    /**
     * Compares the fresh entry list with the adapter's current list using each entry's icon key.
     * Entries are neither filtered nor reordered here.
     */
    private FilterTask<Integer, AppEntry> mAppTask = new FilterTask<Integer, AppEntry>() {
        @Override
        protected List<AppEntry> getNewList() {
            return new ArrayList<>(AppManager.getInstance(getActivity()).getAppEntries());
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
        protected void sort(List<AppEntry> list) {
            
        }

        @Override
        protected Integer getKey(AppEntry model) {
            return model.getIconKey();
        }

        @Override
        protected void onResult(FilterResult<AppEntry> result) {
            // Rebuilds hasAddAppList by walking the stored rows in the outer loop, so the grid
            // follows table order, which is the order updateTableData writes.
            appEntryList = result.getList();
            List<AddAppInfo> appInfoList = addAppInfoDao.queryBuilder().list();
            hasAddAppList.clear();
            if(appInfoList.size() > 0){
                // Match saved entries to installed apps; an empty shortcut name stands for a plain app
                for(AddAppInfo appInfo : appInfoList){
                    for(AppEntry e : appEntryList){
                        // A row with a shortcut name matches an entry with the same package and
                        // name. A row with an empty name matches a plain entry whose shortcut name
                        // is null. Example: a stored ("pkg", "") row matches the plain app "pkg"
                        // but not a shortcut of it.
                        if (appInfo.getShortcutName() != null) {
                            if (appInfo.getPackageName().equals(e.getPackageName()) && appInfo.getShortcutName().equals(e.getShortcutName())) {
                                e.setAddTime(appInfo.getAddTime());
                                e.setHasAdd(appInfo.getHasAdd());
                                hasAddAppList.add(e);
                            } else if(appInfo.getPackageName().equals(e.getPackageName()) && appInfo.getShortcutName().equals("") && e.getShortcutName() == null){
                                e.setAddTime(appInfo.getAddTime());
                                e.setHasAdd(appInfo.getHasAdd());
                                hasAddAppList.add(e);
                            }
                        } else {
                            if (appInfo.getPackageName().equals(e.getPackageName()) && e.getShortcutName() == null) {
                                e.setAddTime(appInfo.getAddTime());
                                e.setHasAdd(appInfo.getHasAdd());
                                hasAddAppList.add(e);
                            }
                        }
                    }
                }
                mAdapter.setList(hasAddAppList);
            }else {
                for(AppEntry e : appEntryList){
                    e.setHasAdd(false);
                }
            }
        }
    };

    public void showChooseAppsDialog() {
        // Any dialog that is already open is closed first, so only one chooser exists and
        // addDialog always refers to the visible one.
        dismissChooseAppsDialog();
        appList.clearFocus();
        addDialog = new Dialog(getActivity(), R.style.addAppDialog);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_apps, null);
        addDialog.setContentView(dialogView);
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(params);
        addDialog.getWindow().setGravity(Gravity.BOTTOM);
        addDialog.setCancelable(true);
        addDialog.show();
        // Runs after setContentView so the dialog's views can be found before the adapter is
        // attached to chooseAppList.
        initDialogView(dialogView);
        AppManager appManager = AppManager.getInstance(getActivity());
        chooseAppAdapter = new AllAppsForChooseAdaper(getActivity(), appManager.getAppLoader());
        chooseAppList.setAdapter(chooseAppAdapter);
        chooseAppAdapter.setList(appEntryList);
        EventBus.getDefault().post(new AnyEventType("chooseFocusItem", 0));
        // Toggles the entry. Removing it clears its flags, drops it from hasAddAppList and deletes
        // its row, with "" used for a null shortcut. Adding it stamps the current time, appends it
        // and inserts a matching row. The main grid then refreshes and scrolls to its end so the
        // change is visible.
        chooseAppAdapter.setOnItemClickListener((view, data, position) -> {
            AppEntry model = data.get(position);
            String packageName = model.getPackageName();
            String shortcutName = model.getShortcutName();
            boolean isHasAdd = model.isHasAdd();
            AddAppInfo info = new AddAppInfo();
            info.setPackageName(packageName);
            if (isHasAdd) {
                model.setHasAdd(false);
                model.setAddTime("");
                hasAddAppList.remove(model);
                if (shortcutName != null) {
                    deleteAppInfo(packageName, shortcutName);
                } else {
                    deleteAppInfo(packageName, "");
                }
            } else {
                model.setHasAdd(true);
                model.setAddTime(DateUtils.getLongNowDate(System.currentTimeMillis()));
                hasAddAppList.add(model);
                info.setAddTime(model.getAddTime());
                info.setHasAdd(true);
                if (shortcutName != null) {
                    info.setShortcutName(shortcutName);
                } else {
                    info.setShortcutName("");
                }
                addAppInfoDao.insert(info);
            }
            // Saving and restoring the layout state around notifyItemChanged keeps the dialog grid
            // from scrolling when the toggled item redraws.
            chooseAppListState = chooseAppList.getLayoutManager().onSaveInstanceState();
            chooseAppAdapter.notifyItemChanged(position);
            chooseAppList.getLayoutManager().onRestoreInstanceState(chooseAppListState);
            mAdapter.setList(hasAddAppList);
            appList.smoothScrollToPosition(mAdapter.getItemCount());
        });

        // On back, focus is sent to index hasAddAppList.size(), the trailing tile. The listener
        // returns false so the dialog still handles back itself and closes.
        addDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(new AnyEventType("chooseAddAppItem",hasAddAppList.size()));
                }
            }
            return false;
        });

        // The side arrows show whether the grid can still scroll in each direction, and they
        // update only when the scroll state changes.
        chooseAppList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.canScrollHorizontally(1)) {
                    slideRight.setVisibility(View.VISIBLE);
                } else {
                    slideRight.setVisibility(View.INVISIBLE);
                }

                if (recyclerView.canScrollHorizontally(-1)) {
                    slideLeft.setVisibility(View.VISIBLE);
                } else {
                    slideLeft.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void dismissChooseAppsDialog() {
        if(addDialog!=null){
            addDialog.dismiss();
            addDialog = null;
        }
    }

    /**
     * Deletes the row matching both package and shortcut name. If no row matches, the table is
     * left unchanged.
     */
    private void deleteAppInfo(String packageName, String shortcutName) {
        AddAppInfo info = addAppInfoDao.queryBuilder().where(AddAppInfoDao.Properties.PackageName.eq(packageName), AddAppInfoDao.Properties.ShortcutName.eq(shortcutName)).unique();
        if (info != null) {
            addAppInfoDao.delete(info);
        }
    }

    private void initDialogView(View dialogView) {
        slideLeft = (ImageView) dialogView.findViewById(R.id.slideLeft);
        slideRight = (ImageView) dialogView.findViewById(R.id.slideRight);
        chooseAppList = (MyRecycleView)dialogView.findViewById(R.id.chooseAppList);
        // Lays the dialog list out as two rows that scroll horizontally.
        chooseAppList.setLayoutManager(new GridLayoutManager(getActivity(), 2,RecyclerView.HORIZONTAL,false));
        ((SimpleItemAnimator) chooseAppList.getItemAnimator()).setSupportsChangeAnimations(false);
        // At open the list sits at its start, so the left arrow is hidden, and the right arrow
        // shows only when there are more than 14 entries.
        slideLeft.setVisibility(View.INVISIBLE);
        if(appEntryList.size() > 14){
            slideRight.setVisibility(View.VISIBLE);
        }else {
            slideRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades the first hint to transparent over 3000 ms and then hides it.
     */
    private final Runnable HIDE_REMINDS = () -> AnimationHelper.create(mHintView_1).ofFloat("alpha", 0f).setDuration(3000).autoCancel().autoGone().start();

    /**
     * Animates the moving item and its target at the same time for 200 ms, then applies the same
     * move that startMoveAppSort does once the animation ends. Both positions must have laid-out
     * view holders.
     */
    private void animateItemMove(float fromY, float toY, String moveProperty, float fromX, float toX, String changeProperty) throws Exception {
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(appList.findViewHolderForAdapterPosition(fromPosition).itemView, moveProperty, fromY, toY);
        ObjectAnimator changeAnimator = ObjectAnimator.ofFloat(appList.findViewHolderForAdapterPosition(toPosition).itemView, changeProperty, fromX, toX);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(moveAnimator,changeAnimator);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The move is applied only after the animation finishes, with the scroll state
                // kept as in startMoveAppSort.
                appListState = appList.getLayoutManager().onSaveInstanceState();
                mAdapter.onItemMove(fromPosition, toPosition);
                appList.getLayoutManager().onRestoreInstanceState(appListState);
                fromPosition = toPosition;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.arrowUp:
                // Moving focus onto the arrow leaves the screen, so D-pad navigation behaves like
                // a click.
                if (hasFocus) {
                    ((CncActivity) getActivity()).addAppBackToHome();
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it scrolls to the top, focuses the first item and
        // shows the first hint again.
        if(!hidden){
            appList.scrollToPosition(0);
            EventBus.getDefault().post(new AnyEventType("chooseAddAppItem",0));
            EventBus.getDefault().post(new AnyEventType("showHideReminds"));
        }
    }

    @Override
    public void onInitComplete() {

    }

    @Override
    public void onDataChanged(AppManager mng) {
        // Removing the pending callback before posting coalesces changes. Example: three changes
        // 100 ms apart cause one reload, 300 ms after the last one.
        mHandler.removeCallbacks(updateAppData);
        mHandler.postDelayed(updateAppData, 300);
    }

    // Keeps only the first stored file explorer entry without a shortcut name
    public void deleteRepeatAppInfoData(){
        // The row left in place is the first one the query returns, and the others are deleted in
        // one transaction. Zero or one row leaves the table unchanged.
        List<AddAppInfo> addAppInfoList = addAppInfoDao.queryBuilder().where(AddAppInfoDao.Properties.PackageName.eq("com.selnolia.fileexplorer"),AddAppInfoDao.Properties.ShortcutName.isNull()).list();
        if(addAppInfoList.size() > 1){
            addAppInfoList.remove(0);
            addAppInfoDao.deleteInTx(addAppInfoList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDataChanged reloads come through this registration.
        AppManager.getInstance(getActivity()).registerListener(this);
    }

    @Override
    public void onDestroy() {
        // Releases everything set up elsewhere: the AppManager listener, the EventBus
        // subscription, both dialogs and, if it was created, the wallpaper tool.
        super.onDestroy();
        AppManager.getInstance(getActivity()).unregisterListener(this);
        EventBus.getDefault().unregister(this);
        dismissChooseAppsDialog();
        dismissShowAppDialog();
        if (mWallpaperTool != null) {
            mWallpaperTool.release();
        }
    }
}
