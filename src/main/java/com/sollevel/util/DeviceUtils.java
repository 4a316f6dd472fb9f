/*
 * Static helpers that read device facts from the platform: the SDK level straight from Build, and
 * a device id derived by hashing Settings.Secure.ANDROID_ID with SHA-256.
 */
package com.sollevel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device facts used by the state machines, telemetry and the log uploader.
 */
public final class DeviceUtils
{
    private static final String TAG = "OM.DeviceUtils";

    private DeviceUtils()
    {
    }

    public static int getAndroidSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device id sent to the servers: the SHA-256 hash (lower-case hex) of the device's
     * Settings.Secure.ANDROID_ID, so the raw id never leaves the device. Empty when there is no
     * ANDROID_ID.
     */
    public static String getSecuredDeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isNullOrEmpty(androidId)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 always gives 32 bytes, so a non-empty id always becomes 64 hex characters.
            byte[] hash = digest.digest(androidId.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into its unsigned value, so byte -1
                // prints as "ff" and every byte takes exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            Logger.e(TAG, "cannot hash device id: ", e.getMessage());
            return "";
        }
    }
}
