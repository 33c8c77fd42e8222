/*
 * Dialog that shows every entry known to AppManager in a three-column grid and hands the tapped
 * entry back to a listener, together with an index the caller supplied. Loading goes through a
 * FilterTask that copies AppManager's entries, keeps all of them in their given order, keys each
 * one by its icon key and gives the result to the adapter.
 */
package com.selnolia.cnc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolia.cnc.R;
import com.selnolia.cnc.adapter.AppsListAdapter;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.main.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.lic.tool.recycle.BaseRecyclerAdapter;
import org.lic.tool.recycle.FilterResult;
import org.lic.tool.recycle.FilterTask;

public class AppListDialog extends Dialog implements BaseRecyclerAdapter.OnItemClickListener<AppEntry> {

    private Activity mActivity;
    private AppsListAdapter mAdapter;
    /**
     * Opaque to this dialog: stored by setmAppSelectListener and passed back unchanged with the
     * choice.
     */
    private int index;

    public AppListDialog(Activity context) {
        super(context, R.style.defaultDialog);
        this.mActivity = context;
    }

    private OnOperateListener mOnOperateListener = null;

    @Override
    public void onItemClick(View v, List<AppEntry> list, int position) {
        // No null check, so setmAppSelectListener must be called before the dialog can receive a
        // tap.
        mOnOperateListener.onSetupChanged(index, list.get(position));
        dismiss();
    }

    public interface OnOperateListener{
        void onSetupChanged(int index, AppEntry appEntry);
    }

    public void setmAppSelectListener(int index, OnOperateListener onOperateListener){
        mOnOperateListener = onOperateListener;
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_list);
        TextView textView = (TextView) findViewById(R.id.tv_name);
        textView.setText(R.string.choose_app);

        AppManager appManager = AppManager.getInstance(mActivity);
        mAdapter = new AppsListAdapter(mActivity, appManager.getAppLoader());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.apps_list);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Started only after mAdapter is assigned, because getScrapList and onResult both use it.
        mAppTask.filter(null, true, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    private FilterTask<Integer, AppEntry> mAppTask = new FilterTask<Integer, AppEntry>() {

        @Override
        protected List<AppEntry> getNewList() {
            // A copy, so the task works on a snapshot rather than on AppManager's own list.
            return new ArrayList<>(AppManager.getInstance(mActivity).getAppEntries());
        }

        @Override
        protected List<AppEntry> getScrapList() {
            return mAdapter.getList();
        }

        @Override
        protected List<AppEntry> filter(List<AppEntry> appEntries) {
            // Every entry passes; the sort step below is empty, so AppManager's order is kept.
            return appEntries;
        }

        @Override
        protected void sort(List<AppEntry> appEntries) {

        }

        @Override
        protected Integer getKey(AppEntry appEntry) {
            // The icon key is the per-entry key here; asking for it assigns one to any entry that
            // has none yet.
            return appEntry.getIconKey();
        }

        @Override
        protected void onResult(FilterResult<AppEntry> filterResult) {
            mAdapter.setList(filterResult);
        }
    };
}
