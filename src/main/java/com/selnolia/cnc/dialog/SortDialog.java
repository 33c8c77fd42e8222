/*
 * Abstract dialog of sort buttons that apply a new sort order app-wide, with subclasses reacting
 * through onSort. A choice equal to AppConfig.sSort does nothing. Otherwise the static field and
 * the config preference under sort are updated, AppManager resorts and then onSort runs. The
 * dialog stays open after a choice.
 */
package com.selnolia.cnc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selnolia.cnc.R;
import com.selnolia.cnc.main.AppConfig;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.tool.CompareTool;
import com.selnolia.cnc.tool.ViewFinder;

public abstract class SortDialog extends Dialog implements View.OnClickListener {
    public SortDialog(Context context) {
        super(context, R.style.defaultDialog);
        // The layout is set in the constructor, so onCreate can find the buttons in the window.
        setContentView(R.layout.dialog_sort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViewFinder(getWindow()).find(R.id.bt_a_z).setOnClickListener(this)
                .find(R.id.bt_z_a).setOnClickListener(this)
                .find(R.id.bt_frequency).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // sort types: 0 = A-Z, 1 = Z-A, 2 = by frequency
        switch (v.getId()) {
            case R.id.bt_a_z:
                sort(CompareTool.SORT_A_Z);
                break;
            case R.id.bt_z_a:
                sort(CompareTool.SORT_Z_A);
                break;
            case R.id.bt_frequency:
                sort(CompareTool.SORT_FREQUENCY);
                break;
        }
    }

    /**
     * Returns false whether or not the order changed.
     */
    public boolean sort(int type) {
        if (type == AppConfig.sSort) {
            return false;
        }
        AppConfig.sSort = type;
        getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putInt("sort", type).apply();
        // AppManager is resorted before onSort, so a subclass sees the new order.
        AppManager.getInstance(getContext()).sort();
        onSort();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract void onSort();
}
