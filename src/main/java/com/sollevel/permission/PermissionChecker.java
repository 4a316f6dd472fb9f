/*
 * Reports whether the app holds the fine location, external storage write and phone state
 * permissions, using one shared instance. Each check passes the stored context to
 * ContextCompat.checkSelfPermission and returns true only when the result equals
 * PERMISSION_GRANTED; any other result gives false.
 */
package com.sollevel.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that checks whether runtime permissions have been granted to the application.
 */
public class PermissionChecker {
    private static PermissionChecker instance;
    private static final Object lock = new Object();
    private List<Object> pending = new ArrayList<>();
    private boolean ready = false;

    /**
     * Set once, by the constructor, and used by every permission check afterwards.
     */
    private Context context;

    private PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context
     * argument, so the checks keep using the first caller's context.
     */
    public static PermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionChecker(context);
        }

        return instance;


    }

    public boolean hasLocationPermission() {
        boolean result = false;
        int locResult = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locResult == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }

        return result;
    }

    public boolean hasStoragePermission() {
        boolean result = false;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            result = true;
        }

        return result;
    }

    public boolean hasTelephonyPermission() {
        boolean result = false;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }

}
