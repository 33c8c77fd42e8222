/*
 * Callback contract with one hook that receives an AppManager when data changes and one
 * parameterless hook for initialization completion.
 */
package com.selnolia.cnc.tool;

import com.selnolia.cnc.main.AppManager;

/**
 * AppManager数据监听器
 */

public interface AppDataListener {
    /**
     * 数据改变事件
     *
     * @param manager
     */
    void onDataChanged(AppManager manager);

    void onInitComplete();
}
