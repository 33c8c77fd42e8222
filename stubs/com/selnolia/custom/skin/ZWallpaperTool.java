/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: hands
 * the system wallpaper to a listener. It works for real through WallpaperManager: at once and
 * again whenever the wallpaper changes. No system properties.
 */
package com.selnolia.custom.skin;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ZWallpaperTool {

    private static final String TAG = "ZWallpaperTool";

    public interface ZWallpaperListener {
        void wallpaper(Drawable drawable);
    }

    private final Context mContext;
    private ZWallpaperListener mListener;
    private BroadcastReceiver mReceiver;

    /**
     * Delivers the current wallpaper before returning (when there is one), then again on each
     * change until {@link #release()}.
     */
    public ZWallpaperTool(Context context, ZWallpaperListener listener) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mListener = listener;
        deliver();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                deliver();
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }

    private void deliver() {
        ZWallpaperListener listener = mListener;
        if (listener == null) {
            return;
        }
        Drawable drawable;
        try {
            drawable = WallpaperManager.getInstance(mContext).getDrawable();
        } catch (Exception e) {
            Log.w(TAG, "cannot read the wallpaper", e);
            return;
        }
        if (drawable != null) {
            listener.wallpaper(drawable);
        }
    }

    /**
     * Stops the updates; safe to call more than once.
     */
    public void release() {
        mListener = null;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
