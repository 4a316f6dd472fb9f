/*
 * Casts the application context to UNWifiApp, so it works only in a process whose application
 * class is UNWifiApp; any other throws ClassCastException.
 */
package com.fenlerio.sleekapp.utils;

import android.content.Context;

import com.fenlerio.sleekapp.UNWifiApp;

/**
 * Connectivity check for screens and services; it asks the application, so the answer is the same
 * as UNWifiApp.isNetworkAvailable().
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return ((UNWifiApp) context.getApplicationContext()).isNetworkAvailable();
    }
}
