/*
 * Formats now and past days with a new US-locale SimpleDateFormat on each call. SimpleDateFormat
 * is not thread-safe, so a fresh one per call keeps concurrent callers apart.
 */
package com.sollevel.usage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time strings of the usage table, in the device's time zone. Dates are "yyyy-MM-dd", so
 * comparing them as text (as the table's queries do) compares them in time.
 */
public class UsageDates
{
    private UsageDates()
    {
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeString()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The date the given number of days ago (0 is today), e.g. "2024-03-01".
     */
    public static String getDateString(int daysAgo)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so going back one day from the first of
        // a month gives the last day of the one before; a negative daysAgo gives a future date.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
