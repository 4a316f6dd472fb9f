/*
 * Stateless static helpers: null and empty checks, a readable name for a mobile network type, a
 * UTC time stamp in SQLite form and XML escaping. Each method is self-contained and keeps nothing
 * between calls.
 */
package com.sollevel.util;

import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers used throughout the SDK.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isNullOrEmpty(String s)
    {
        // Only length is checked, so a string of spaces counts as not empty.
        return s == null || s.length() == 0;
    }

    /**
     * @return s, or "" for null
     */
    public static String null2Empty(String s)
    {
        return (s == null) ? "" : s;
    }

    /**
     * Name of a TelephonyManager.NETWORK_TYPE_* value, for example "LTE" for 13; "Unknown" for
     * values not listed.
     */
    public static String networkType2String(int networkType)
    {
        // Cases use the platform constants, so the mapping follows TelephonyManager rather than
        // fixed numbers; NETWORK_TYPE_UNKNOWN and any newer type fall to "Unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            default:
                return "Unknown";
        }
    }

    /**
     * Formats epoch milliseconds as an SQLite datetime in UTC, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeSqlInUTC(long millis)
    {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without this the formatter would use the device's zone; milliseconds are dropped, so
        // 1999 ms past a whole second prints that second plus 1.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Escapes the five XML special characters; null gives "".
     */
    public static String XmlEscape(String s)
    {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is handled once, so existing entities are escaped again: "&lt;"
            // becomes "&amp;lt;", while "a<b" becomes "a&lt;b".
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
