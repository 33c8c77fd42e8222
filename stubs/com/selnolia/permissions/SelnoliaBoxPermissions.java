/*
 * Stand-in for the box's firmware library (com.selnolia.permissions), which no registry serves:
 * tells which box the launcher runs on. The default is a plain box (every check false); each
 * check can be switched on for a try with a Java system property set to "true":
 *   selnolia.box.smallLED   isSmallLEDScreen
 *   selnolia.box.mlogic     isMlogicModel
 *   selnolia.box.rock       isRockModel
 *   selnolia.box.realtek    isRealtekModel
 *   selnolia.box.selnolia   isSelnoliaModel
 *   selnolia.box.wallpaper  isWallpaper
 *   selnolia.box.dac        isDacAudioModel
 * The firmware's own permission screen is not rebuilt: checkPermissionsOnlyPictrue does nothing.
 */
package com.selnolia.permissions;

import android.app.Activity;
import android.content.Context;

public class SelnoliaBoxPermissions {

    public SelnoliaBoxPermissions(Context context) {
    }

    /**
     * The firmware's picture permission screen; a no-op here.
     *
     * @param permissions unused (callers pass null)
     * @param callback    unused (callers pass null)
     */
    public void checkPermissionsOnlyPictrue(Activity activity, Object permissions, Object callback) {
    }

    public static boolean isSmallLEDScreen(Context context) {
        return Boolean.getBoolean("selnolia.box.smallLED");
    }

    public static boolean isMlogicModel(Context context) {
        return Boolean.getBoolean("selnolia.box.mlogic");
    }

    public static boolean isRockModel(Context context) {
        return Boolean.getBoolean("selnolia.box.rock");
    }

    public static boolean isRealtekModel(Context context) {
        return Boolean.getBoolean("selnolia.box.realtek");
    }

    public static boolean isSelnoliaModel(Context context) {
        return Boolean.getBoolean("selnolia.box.selnolia");
    }

    /**
     * Whether the apps screens show the system wallpaper as background.
     */
    public static boolean isWallpaper(Context context) {
        return Boolean.getBoolean("selnolia.box.wallpaper");
    }

    public static boolean isDacAudioModel(Context context) {
        return Boolean.getBoolean("selnolia.box.dac");
    }
}
