package com.mivavel.pdd.utils;

import java.util.Calendar;

/**
 * Bounds of the current day in milliseconds, for the time pickers' range.
 */
public class DateUtils {

    public static long getTodayStartTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getTodayEndTime() {
        return getTodayStartTime() + 24L * 60 * 60 * 1000 - 1;
    }
}
