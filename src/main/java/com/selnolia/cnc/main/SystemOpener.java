/*
 * Opens system and third-party apps for home-screen shortcuts on behalf of one activity. Most
 * methods look up the package through AppManager and open the entry through Utils, showing an
 * app_not_exist toast when it is missing. Settings pages are instead reached by an intent action
 * restricted to one package, and the box model checks choose which package. Launch failures inside
 * try blocks are printed and otherwise ignored.
 */
package com.selnolia.cnc.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.SelnoliaToast;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import selnolia.model.BoxModel;

public class SystemOpener {
    private Activity activity;

    private SystemOpener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new opener around the given activity; nothing is cached.
     */
    public static SystemOpener getOpener(Activity activity) {
        return new SystemOpener(activity);
    }

    public void openMediaCenter() {
        enterApp("com.xiaobaifile.tv");
    }

    public void openMusic() {
        enterApp("com.teamsmart.videomanager.tv");
    }

    public void openTheater() {
        enterApp("ru.tiardev.kinotrend");
    }

    /**
     * If AppManager has no entry for the browser package, falls back to a VIEW intent on a web
     * address and lets the system choose the handler.
     */
    public void openBrowser() {
        if(!tryEnterApp("com.android.browser")){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the three settings packages in order and opens the first one that has an entry.
     */
    public void openSettings() {
        enterApps(new String[]{"com.android.quick.settings", "com.android.tv.settings", "com.android.settings"});
    }

    /**
     * The model check picks which settings package must handle the Bluetooth action.
     */
    public void openBluetooth() {
        if (SelnoliaBoxPermissions.isMlogicModel(activity)) {
            enterSetting(activity, "com.android.tv.settings", "android.settings.BLUETOOTH_SETTINGS");
        }else{
            enterSetting(activity, "com.android.settings", "android.settings.BLUETOOTH_SETTINGS");
        }
    }

    public void openWifi() {
        if (SelnoliaBoxPermissions.isMlogicModel(activity)) {
            enterSetting(activity, "com.android.tv.settings", android.provider.Settings.ACTION_WIFI_SETTINGS);
        }else{
            enterSetting(activity, "com.android.settings", android.provider.Settings.ACTION_WIFI_SETTINGS);
        }
    }

    public void openEthernet() {
        // Branches on BoxModel.sModel: values 4 and 6 use the wireless settings action, 5 opens
        // the settings app's main activity directly, and any other value opens a network activity
        // by its component name.
        if (BoxModel.sModel == 4 || BoxModel.sModel == 6){
            enterSetting(activity,"com.android.tv.settings",android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }else if (BoxModel.sModel == 5){
            try {
                Intent intent = new Intent("com.android.settings");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity"));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On the two model types checked here, opens a fixed package and does nothing if it has no
     * entry; all other models go to openKodi.
     */
    public void openStorage() {
        if (SelnoliaBoxPermissions.isRockModel(activity) || SelnoliaBoxPermissions.isRealtekModel(activity)) {
            AppEntry appEntry = AppManager.getInstance(activity).getAppInfo("com.xiaobaifile.tv");
            if (appEntry != null){
                Utils.openApp(activity,appEntry);
            }
        } else {
            openKodi();
        }
    }

    public void openPower() {
        SelnoliaAppTool.openPower(activity);
    }

    /**
     * Shows app_not_exist when the package has no entry; tryEnterApp below instead returns false,
     * so its caller can fall back.
     */
    private void enterApp(String pkgName) {
        AppEntry entry = AppManager.getInstance(activity).getAppInfo(pkgName);
        if (entry != null) {
            Utils.openAppWithCheckLock(activity, entry);
        } else {
            SelnoliaToast.toast(activity, R.string.app_not_exist);
        }
    }

    private boolean tryEnterApp(String pkgName) {
        AppEntry entry = AppManager.getInstance(activity).getAppInfo(pkgName);
        if (entry != null) {
            Utils.openAppWithCheckLock(activity, entry);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first package with an entry; the toast appears only when none of them has one.
     */
    private void enterApps(String[] pkgNames) {
        for (String pkgName : pkgNames) {
            AppEntry entry = AppManager.getInstance(activity).getAppInfo(pkgName);
            if (entry != null) {
                Utils.openAppWithCheckLock(activity, entry);
                return;
            }
        }
        SelnoliaToast.toast(activity, R.string.app_not_exist);
    }


    /**
     * Setting the package limits resolution to that app. If no activity there handles the action,
     * the start throws and the error is only printed.
     */
    private void enterSetting(Context context, String pkgName, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first of the two packages that has an entry. Unlike enterApps, it shows no toast
     * when neither exists, and it uses Utils.openApp instead of openAppWithCheckLock.
     */
    private void openKodi() {
        String[] pkgNames = {"org.xbmc.kodi", "org.vidonme.xbmc"};
        for (String pkgName: pkgNames) {
            AppEntry entry = AppManager.getInstance(activity).getAppInfo(pkgName);
            if (entry != null) {
                Utils.openApp(activity,entry);
                return;
            }
        }
    }
}
