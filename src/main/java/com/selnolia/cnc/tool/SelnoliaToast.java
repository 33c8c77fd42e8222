package com.selnolia.cnc.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the launcher's short messages.
 */
public class SelnoliaToast {

    private SelnoliaToast() {
    }

    /**
     * Shows the string resource as a short toast. A call from a worker thread is passed to the main
     * thread.
     */
    public static void toast(final Context context, final int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
