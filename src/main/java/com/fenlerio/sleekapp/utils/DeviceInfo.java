/*
 * Builds a readable device name from the build's manufacturer and model, and returns the OS
 * release string.
 */
package com.fenlerio.sleekapp.utils;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Uppercases the first letter of each word separated by whitespace and leaves the other
     * characters as they are, so "abc dEF" becomes "Abc DEF". Null or empty input is returned
     * unchanged.
     */
    private static String toTitleCase(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This case-sensitive prefix test keeps the manufacturer from appearing twice. In the else
        // branch only the manufacturer is title-cased.
        if (model.startsWith(manufacturer)) {
            return toTitleCase(model);
        } else {
            return toTitleCase(manufacturer) + " " + model;
        }
    }

    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
