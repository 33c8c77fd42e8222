/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * clock source of the home screens. It works for real: the current time is delivered at once,
 * then on every minute tick and on time or time zone changes, following the system 12/24-hour
 * setting. No system properties.
 */
package com.selnolia.custom.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.format.DateFormat;

import java.util.Calendar;

public class SelnoliaTimeTool {

    public interface DataListener {
        void updateDate(SelnoliaTimeInfo info);

        /**
         * @param hour 0 to 23
         */
        void updateClock(int hour, int minute, int second);
    }

    private final Context mContext;
    private DataListener mListener;
    private BroadcastReceiver mReceiver;

    /**
     * Delivers the current time before returning, then keeps delivering until {@link #release()}.
     *
     * @param handler the thread the later updates arrive on; null for the main thread
     */
    public SelnoliaTimeTool(Context context, Handler handler, DataListener listener) {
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
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mContext.registerReceiver(mReceiver, filter, null, handler);
    }

    private void deliver() {
        DataListener listener = mListener;
        if (listener == null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        listener.updateDate(new SelnoliaTimeInfo(now, DateFormat.is24HourFormat(mContext)));
        listener.updateClock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND));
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
