/*
 * Holds app-wide constants and mutable static settings: preference file and key names, a launcher
 * settings authority, and an animation flag. It also holds package-name tables that the static
 * initializer fills once when the class loads. The tables are a set of packages to hide, a map
 * from package names to mipmap icon resources, and a set of previous favorite packages.
 * sStartupUserId and sSort are plain mutable statics shared by any code that reads them, and they
 * start at -2 and 0.
 */
package com.selnolia.cnc.main;

import com.selnolia.cnc.R;

import java.util.HashMap;
import java.util.HashSet;

public class AppConfig {

    public static final String PREFERENCES_CONFIG = "config";
    public static final String PREFERENCES_INIT = "init";
    public static final String PREFERENCES_STARTUP = "startup";
    public static final String PREFERENCES_APP_ICON = "icon";
    public static final String PREFERENCES_CHILD_LOCK = "lock";
    public static final String PREFERENCES_SORT = "sort";

    public static final String SHORTCUT_PROVIDER_URI_ANDROID_LAUNCHER2 =
            "com.android.launcher2.settings";

    public static final boolean ANIMA_WHEN_CHANGE_ACTIVITY = false;

    /**
     * The reference is final, but the set's contents can still be changed at runtime.
     */
    public static final HashSet<String> HIDE_PACKAGES = new HashSet<>();

    public static int sStartupUserId = -2;
    public static int sSort = 0;

    /**
     * Unlike the two sets, this field is not final, so the whole map can be replaced as well as
     * edited.
     */
    public static HashMap<String, Integer> PRIV_APP_ICONS = new HashMap<>();

    public static final HashSet<String> PREVIOUS_FAVORITE_APPS = new HashSet<>();

    static {
        HIDE_PACKAGES.add("com.selnolia.ziui");
        HIDE_PACKAGES.add("com.selnolia.cnc");
        HIDE_PACKAGES.add("com.vef.ui");
        HIDE_PACKAGES.add("com.android.install.apk");
        HIDE_PACKAGES.add("com.kaiboer.text");
        // This package is hidden here and also has an icon entry below; the two tables are filled
        // independently.
        HIDE_PACKAGES.add("com.android.settings");
        PRIV_APP_ICONS.put("com.selnolia.imageplayer", R.mipmap.pi_image);
        PRIV_APP_ICONS.put("com.selnolia.usb.install", R.mipmap.pi_usb_installer);
        PRIV_APP_ICONS.put("com.selnolia.setupwizard", R.mipmap.pi_setup_wizard);
        PRIV_APP_ICONS.put("com.selnolia.clear", R.mipmap.pi_clean_up);
        PRIV_APP_ICONS.put("com.android.browser", R.mipmap.pi_browser);
        PRIV_APP_ICONS.put("com.selnolia.rtk.hdmi", R.mipmap.pi_hdmi);
        PRIV_APP_ICONS.put("ru.tiardev.kinotrend", R.mipmap.pi_poster_wall);
        PRIV_APP_ICONS.put("com.xiaobaifile.tv", R.mipmap.pi_mediacenter);
        PRIV_APP_ICONS.put("com.selnolia.audioplayer", R.mipmap.pi_music);
        PRIV_APP_ICONS.put("com.selnolia.phonecontrolservice", R.mipmap.pi_selnolia_rc);
        // Both this package and com.android.tv.settings map to the same pi_settings resource.
        PRIV_APP_ICONS.put("com.android.settings", R.mipmap.pi_settings);
        PRIV_APP_ICONS.put("com.selnolia.shortcut.key", R.mipmap.pi_shotcut_key);
        PRIV_APP_ICONS.put("com.selnolia.ota.update", R.mipmap.pi_update);
        PRIV_APP_ICONS.put("com.selnolia.hercules.support", R.mipmap.pi_support);
        PRIV_APP_ICONS.put("com.selnolia.weather", R.mipmap.pi_weather);
        PRIV_APP_ICONS.put("com.selnolia.zdmc", R.mipmap.pi_zdmc);
        PRIV_APP_ICONS.put("com.android.quick.settings", R.mipmap.pi_quick_settings);
        PRIV_APP_ICONS.put("com.android.tv.settings", R.mipmap.pi_settings);

        // Three of these four packages also have icon entries in PRIV_APP_ICONS;
        // com.android.vending does not.
        PREVIOUS_FAVORITE_APPS.add("com.android.vending");
        PREVIOUS_FAVORITE_APPS.add("com.selnolia.phonecontrolservice");
        PREVIOUS_FAVORITE_APPS.add("com.selnolia.shortcut.key");
        PREVIOUS_FAVORITE_APPS.add("com.selnolia.ota.update");
    }

    /**
     * Immutable holder pairing an icon resource id with a background resource id.
     */
    public static final class PrivateAppIcon {
        private int icon;
        private int bgd;

        public PrivateAppIcon(int icon, int bgd) {
            this.icon = icon;
            this.bgd = bgd;
        }

        public int getIcon() {
            return icon;
        }

        public int getBgd() {
            return bgd;
        }
    }
}
