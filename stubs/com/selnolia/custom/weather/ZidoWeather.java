/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * weather service client. The firmware's weather server cannot be reached here, so by default no
 * report comes. System property:
 *   selnolia.weather = "type|index|condition|temperature|desc|city|timestamp"
 *     (e.g. "0|12|Rain|18°C|Light rain|Berlin|10:00"): the constructor posts this one report to
 *     the listener on the main Looper. Unset or malformed: no report.
 */
package com.selnolia.custom.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnolia.custom.net.SelnoliaNetStatusTool;

public class ZidoWeather {

    private static final String TAG = "ZidoWeather";
    private static final String PROP_WEATHER = "selnolia.weather";

    public interface WeatherUpdateListner {
        /**
         * @param type        0 = world report, other = China report
         * @param index       weather icon index
         * @param condition   weather condition text
         * @param temperature temperature text
         * @param desc        longer description
         * @param city        city name
         * @param timestamp   time of the report
         */
        void update(int type, int index, String condition, String temperature, String desc,
                String city, String timestamp);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile WeatherUpdateListner mListener;

    /**
     * @param language 1 = Chinese, 0 = other; the stand-in reports the property as it is
     */
    public ZidoWeather(Context context, WeatherUpdateListner listener,
            SelnoliaNetStatusTool netStatusTool, int language) {
        mListener = listener;
        final String[] report = parse(System.getProperty(PROP_WEATHER));
        if (report == null) {
            return;
        }
        final int type;
        final int index;
        try {
            type = Integer.parseInt(report[0].trim());
            index = Integer.parseInt(report[1].trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "malformed " + PROP_WEATHER + ": type and index must be numbers");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WeatherUpdateListner l = mListener;
                if (l != null) {
                    l.update(type, index, report[2], report[3], report[4], report[5], report[6]);
                }
            }
        });
    }

    private static String[] parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split("\\|", -1);
        if (parts.length != 7) {
            Log.w(TAG, "malformed " + PROP_WEATHER + ": expected 7 fields separated by '|'");
            return null;
        }
        return parts;
    }

    /**
     * Drops the listener; a report still pending is not delivered.
     */
    public void release() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
