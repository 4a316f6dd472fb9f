/*
 * Two lenient parsers that never throw: surrounding spaces are trimmed, so " 42 " gives 42.
 */
package com.sollevel.util;

/**
 * Reads the numbers stored as text in the accumulators. Null, empty or non-numeric text gives 0.
 */
public final class ValueUtils
{
    private ValueUtils()
    {
    }

    public static long getLong(String value)
    {
        if (StringUtils.isNullOrEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getInteger(String value)
    {
        if (StringUtils.isNullOrEmpty(value)) {
            return 0;
        }
        try {
            // Text outside the int range, such as "3000000000", throws NumberFormatException and
            // so also gives 0; "4.5" does too.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
