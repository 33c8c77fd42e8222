/*
 * Mutable holder for one added app record: a boxed id, package and shortcut names, an added flag
 * and an add time kept as a plain string. It has only a full constructor, an empty one and get/set
 * pairs, with no checks on any value.
 */
package com.selnolia.cnc.bean;

public class AddAppInfo {
    /**
     * Boxed, so it stays null after the empty constructor until setId is called.
     */
    private Long id;
    private String packageName;
    private String shortcutName;
    private boolean hasAdd;
    private String addTime;

    public AddAppInfo(Long id, String packageName, String shortcutName, boolean hasAdd, String addTime) {
        this.id = id;
        this.packageName = packageName;
        this.shortcutName = shortcutName;
        this.hasAdd = hasAdd;
        this.addTime = addTime;
    }

    public AddAppInfo(){}

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean getHasAdd() {
        return this.hasAdd;
    }

    public void setHasAdd(boolean hasAdd) {
        this.hasAdd = hasAdd;
    }

    public String getAddTime() {
        return this.addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getShortcutName() {
        return this.shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }
}
