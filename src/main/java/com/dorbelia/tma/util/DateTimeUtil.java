/*
 * Formats a Date to second or minute precision in the default time zone, returning an empty string
 * for null.
 */
package com.dorbelia.tma.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
    public static String formatSecond(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatMinute(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    private static String format(Date date, String pattern) {
        if (date == null)
            return "";
        // A new formatter per call, since SimpleDateFormat instances must not be shared across
        // threads.
        return new SimpleDateFormat(pattern).format(date);
    }
}
