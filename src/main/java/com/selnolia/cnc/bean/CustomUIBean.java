package com.selnolia.cnc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom home screen settings read by Gson from Launcher/res/config.txt, for example:
 * <pre>
 * {"apps": [{"package": "APPS", "title": "Apps", "subtitle": "All applications"}, ...]}
 * </pre>
 * Each entry gives the target, title and subtitle of one home tile, in tile order.
 */
public class CustomUIBean {

    private List<AppsBean> apps;

    /**
     * Never null: a config without "apps" gives an empty list.
     */
    public List<AppsBean> getApps() {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }

    public static class AppsBean {
        /**
         * "APPS" for the apps screen, a package name for that app, or empty for the tile's own
         * target. Named packageX because package is a Java keyword.
         */
        @SerializedName("package")
        private String packageX;
        private String title;
        private String subtitle;

        public String getPackageX() {
            return packageX;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }
}
