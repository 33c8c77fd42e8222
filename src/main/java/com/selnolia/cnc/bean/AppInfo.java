/*
 * Application entry backed by a ResolveInfo, whose package and activity names seed a new UserApp
 * unless one is passed in. The label is loaded from the PackageManager on the first getName call
 * and cached until reloadLabel replaces it.
 */
package com.selnolia.cnc.bean;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class AppInfo extends AppEntry {

    public AppInfo(ResolveInfo resolveInfo) {
        super();
        setUser(new UserApp(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        this.resolveInfo = resolveInfo;
    }

    public AppInfo(ResolveInfo resolveInfo, UserApp userApp) {
        super();
        this.resolveInfo = resolveInfo;
        setUser(userApp);
    }

    private ResolveInfo resolveInfo;
    private CharSequence name = null;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public synchronized CharSequence getName(PackageManager pm) {
        if (name == null) {
            name = resolveInfo.loadLabel(pm);
        }
        return name;
    }

    /**
     * Unlike getName, this always queries the PackageManager and overwrites the cache.
     */
    public void reloadLabel(PackageManager pm) {
        name = resolveInfo.loadLabel(pm);
    }

}
