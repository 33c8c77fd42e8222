/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * library's start-up hook, a no-op here. No system properties.
 */
package com.selnolia.custom.init;

import android.content.Context;

public class SelnoliaJarPermissions {

    private SelnoliaJarPermissions() {
    }

    public static void initSelnoliaJar(Context context) {
    }
}
