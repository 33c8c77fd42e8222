/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * client of the firmware's update server. That server cannot be reached here, so this does
 * nothing. No system properties.
 */
package com.selnolia.custom.update;

import android.content.Context;

public class SelnoliaUpdate {

    public SelnoliaUpdate(Context context, int type) {
    }

    /**
     * Would fetch the update image from the firmware's server; a no-op here.
     */
    public void getImg() {
    }
}
