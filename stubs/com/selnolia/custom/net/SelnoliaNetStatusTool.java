/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * network status helper handed to the weather service. Here it only holds the context; callers
 * pass null as the listener. No system properties.
 */
package com.selnolia.custom.net;

import android.content.Context;

public class SelnoliaNetStatusTool {

    private final Context mContext;

    /**
     * @param listener the firmware's network status listener; unused here (callers pass null)
     */
    public SelnoliaNetStatusTool(Context context, Object listener) {
        mContext = context;
    }
}
