/*
 * Formats the current moment in the device's zone, with milliseconds and a +hhmm offset, using a
 * new SimpleDateFormat per call.
 */
package com.sollevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the accumulators.
 */
public final class TimeUtils
{
    private TimeUtils()
    {
    }

    /**
     * The current local time, for example "2024-05-01T13:45:12.345+0200".
     */
    public static String getCurrentTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }
}
