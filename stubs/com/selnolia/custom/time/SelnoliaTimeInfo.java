/*
 * Stand-in for the box's firmware library (com.selnolia.custom), which no registry serves: the
 * clock text the time tool hands out, "h:mm" with "AM"/"PM" in 12-hour mode and "HH:mm" with no
 * marker in 24-hour mode. No system properties.
 */
package com.selnolia.custom.time;

import java.util.Calendar;

public class SelnoliaTimeInfo {

    private final String mCurrentTime;
    private final String mAmPm;

    SelnoliaTimeInfo(Calendar calendar, boolean is24Hour) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String mm = minute < 10 ? "0" + minute : String.valueOf(minute);
        if (is24Hour) {
            mCurrentTime = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":" + mm;
            mAmPm = null;
        } else {
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            mCurrentTime = hour12 + ":" + mm;
            mAmPm = hour < 12 ? "AM" : "PM";
        }
    }

    /**
     * "h:mm" in 12-hour mode, "HH:mm" in 24-hour mode.
     */
    public String getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * "AM" or "PM" in 12-hour mode; null in 24-hour mode.
     */
    public String getAm_pm() {
        return mAmPm;
    }
}
