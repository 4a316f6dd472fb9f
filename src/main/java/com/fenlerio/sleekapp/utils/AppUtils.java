package com.fenlerio.sleekapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App version and store helpers. The update checks read the version published on the app's Play
 * Store page, so they do network I/O and must run off the main thread.
 */
public class AppUtils {

    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9][0-9.]*)\\s*<");
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The installed versionName, e.g. "1.7.2".
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app is installed.
     */
    public static void openAppInPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_PAGE + packageName)));
        }
    }

    /**
     * True when the store has a newer version than the installed one. False when the store
     * version cannot be read.
     */
    public static boolean checkForUpdate(Context context) {
        String storeVersion = getStoreVersion(context);
        return storeVersion != null && compareVersions(storeVersion, getCurrentVersion(context)) > 0;
    }

    /**
     * True when the store version has a higher major number (the first part), e.g. 2.0 over 1.9.
     */
    public static boolean checkForMajorUpdate(Context context) {
        String storeVersion = getStoreVersion(context);
        return storeVersion != null && versionPart(storeVersion, 0) > versionPart(getCurrentVersion(context), 0);
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9.
     */
    private static int compareVersions(String version1, String version2) {
        int parts = Math.max(version1.split("\\.").length, version2.split("\\.").length);
        for (int i = 0; i < parts; i++) {
            int difference = versionPart(version1, i) - versionPart(version2, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /**
     * A missing or non-numeric part counts as 0.
     */
    private static int versionPart(String version, int index) {
        String[] parts = version.split("\\.");
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Address of the store page, up to the package name: the Java system property sleek.store.url, else the Play Store's. */
    private static String getStorePageUrl() {
        return System.getProperty("sleek.store.url", PLAY_STORE_PAGE);
    }

    /**
     * The version shown on the store page, or null when the page cannot be loaded or shows none.
     */
    private static String getStoreVersion(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getStorePageUrl() + context.getPackageName() + "&hl=en").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line);
            }
            reader.close();
            Matcher matcher = STORE_VERSION.matcher(page);
            return matcher.find() ? matcher.group(1) : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
