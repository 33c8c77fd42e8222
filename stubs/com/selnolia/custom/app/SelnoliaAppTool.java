/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: app
 * checks and openers. It works for real through the PackageManager; the setup wizard
 * ("com.selnolia.setupwizard") and the power menu ("com.selnolia.power") open only when those
 * packages are installed. No system properties.
 */
package com.selnolia.custom.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class SelnoliaAppTool {

    private static final String TAG = "SelnoliaAppTool";
    private static final String SETUP_WIZARD_PACKAGE = "com.selnolia.setupwizard";
    private static final String POWER_PACKAGE = "com.selnolia.power";

    private SelnoliaAppTool() {
    }

    /**
     * Whether the package is installed.
     */
    public static boolean isInstall(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the setup wizard when it is installed; otherwise does nothing.
     */
    public static void openUpwizard(Context context) {
        launch(context, SETUP_WIZARD_PACKAGE);
    }

    /**
     * Opens the power menu app when it is installed; otherwise does nothing.
     */
    public static void openPower(Context context) {
        launch(context, POWER_PACKAGE);
    }

    private static void launch(Context context, String pkg) {
        if (!isInstall(context, pkg)) {
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + pkg, e);
        }
    }
}
