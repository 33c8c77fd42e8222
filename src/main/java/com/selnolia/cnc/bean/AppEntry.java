/*
 * Base list entry whose type, names, launch count, favorite and lock state all live in a wrapped
 * UserApp, so setUser must run before any of those delegating calls. The entry itself holds only
 * view-side state: an edit flag, an added flag, an add time and a lazily assigned icon key.
 * Subclasses supply the display name.
 */
package com.selnolia.cnc.bean;

import android.content.pm.PackageManager;

public class AppEntry {

    public static final int TYPE_APPLICATION = 0;
    public static final int TYPE_SHORTCUT = 1;

    private UserApp user;
    private int iconKey = -1;
    /**
     * Shared by all entries and bumped on each first getIconKey call, so keys follow first-request
     * order: the first entry asked gets 0 and the next gets 1.
     */
    private static int sNextIconKey = 0;

    private boolean isEdit;

    private String addTime;
    private boolean hasAdd;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isHasAdd() {
        return hasAdd;
    }

    public void setHasAdd(boolean hasAdd) {
        this.hasAdd = hasAdd;
    }

    public int getIconKey() {
        if (iconKey == -1) {
            iconKey = sNextIconKey++;
        }
        return iconKey;
    }

    public UserApp getUser() {
        return user;
    }

    public void setUser(UserApp user) {
        this.user = user;
    }

    public int getType() {
        return user.getType();
    }

    public String getPackageName() {
        return user.getPackageName();
    }

    public String getActivityName() {
        return user.getActivityName();
    }

    public String getShortcutName() {
        return user.getShortcutName();
    }

    /**
     * Base entries have no label and return null; AppInfo overrides this.
     */
    public CharSequence getName(PackageManager pm) {
        return null;
    }

    public void setTimes(int times) {
        user.setTimes(times);
    }

    public int getTimes() {
        return user.getTimes();
    }

    public boolean isFavored() {
        return user.isFavorite();
    }

    public void setLock(boolean lock) {
        user.setLock(lock);
    }

    public boolean isLock() {
        return user.isLock();
    }

    /**
     * Writes the UserApp favorite flag, the same one isFavored reads.
     */
    public void setShortcut(boolean shortcut) {
        user.setFavorite(shortcut);
    }

    @Override
    public String toString() {
        return "AppEntry{" +
                "iconKey=" + iconKey +
                ", user=" + user +
                '}';
    }
}
