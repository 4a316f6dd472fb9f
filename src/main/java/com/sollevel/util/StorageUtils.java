package com.sollevel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The SDK's folders in the app's private storage, product facts for uploads, and masking of
 * personal data (user names, e-mail addresses) before it is logged or sent.
 */
public final class StorageUtils
{
    private static final String TAG = "OM.StorageUtils";

    private StorageUtils()
    {
    }

    /**
     * The folder subDir (which may hold several levels, "Queued/Records") inside the app's private
     * folder dir (Context.getDir), created when missing.
     */
    public static File getSubDirectory(Context context, String dir, String subDir)
    {
        File folder = new File(context.getDir(dir, Context.MODE_PRIVATE), subDir);
        // Failure to create is only logged; the folder is returned anyway, so callers may get a
        // path that does not exist.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Logger.e(TAG, "cannot create ", folder.getAbsolutePath());
        }
        return folder;
    }

    /**
     * The app's name (its label).
     */
    public static String getProductName(Context context)
    {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // Falls back to the package name when the label is null.
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * The app's version name, "" when unknown.
     */
    public static String getProductVersion(Context context)
    {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null; null2Empty keeps the "" result for that case.
            return StringUtils.null2Empty(version);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Masks text for logs: the first visibleChars characters stay, every other character becomes
     * '*'. For example ("john@example.com", 2) gives "jo**************". Null or empty text is
     * returned as it is.
     */
    public static String getLogFilteredString(String text, int visibleChars)
    {
        if (StringUtils.isNullOrEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // visibleChars of 0 or less masks everything, and a value at or above the length masks
            // nothing; the result always has the length of text.
            sb.append(i < visibleChars ? text.charAt(i) : '*');
        }
        return sb.toString();
    }

    /**
     * Masks a user name (or NAI such as "prefix/user@realm") with getLogFilteredString. With
     * keepDomain the part from the last '@' on stays readable, since the realm tells which network
     * the login went to: ("john@realm", 2, true) gives "jo**@realm".
     */
    public static String obfuscateUsername(String username, int visibleChars, boolean keepDomain, Context context)
    {
        if (StringUtils.isNullOrEmpty(username)) {
            return username;
        }
        // The last '@' is used, so in "a@b@realm" only "@realm" is kept and "a@b" is masked.
        int at = username.lastIndexOf('@');
        if (keepDomain && at >= 0) {
            // With ("prefix/user@realm", 2, true) the part before '@' has 11 characters, giving
            // "pr*********@realm".
            return getLogFilteredString(username.substring(0, at), visibleChars) + username.substring(at);
        }
        return getLogFilteredString(username, visibleChars);
    }

    /**
     * Replaces every occurrence of value in text with its masked form (see obfuscateUsername), so
     * that a JSON or log text can be written out without the value.
     */
    public static String obfuscateParam(String text, String value, int visibleChars, boolean keepDomain)
    {
        if (StringUtils.isNullOrEmpty(text) || StringUtils.isNullOrEmpty(value)) {
            return text;
        }
        // String.replace matches value literally, not as a regular expression, and replaces every
        // occurrence.
        return text.replace(value, obfuscateUsername(value, visibleChars, keepDomain, null));
    }

    /**
     * Free space of the internal storage (the data partition) in KB.
     */
    public static long getFreeInternalMemoryInKB()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Dividing by 1024 rounds down, so 1535 available bytes count as 1 KB.
        return stat.getAvailableBytes() / 1024;
    }
}
