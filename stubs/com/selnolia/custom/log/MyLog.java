/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * firmware's logger, here plain android.util.Log with a fixed tag. No system properties.
 */
package com.selnolia.custom.log;

import android.util.Log;

public class MyLog {

    private static final String TAG = "Selnolia";

    private MyLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
