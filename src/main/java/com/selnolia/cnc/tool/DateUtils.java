package com.selnolia.cnc.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The time in the local time zone as "yyyy-MM-dd HH:mm:ss", e.g. "2020-05-01 13:45:07".
     */
    public static String getLongNowDate(long millis) {
        // A new format each call, since SimpleDateFormat is not thread-safe. Locale.US keeps the
        // digits ASCII in every language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
