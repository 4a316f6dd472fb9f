/*
 * Subclasses implement the abstract callbacks, and each update gives exactly one of three
 * outcomes. The outcomes are offline, cellular (any connected non-Wi-Fi network), or Wi-Fi, where
 * wifiNetworkAvailable may be followed by wifiConnectedButNoInternet. Updates come from onResume
 * and from the receiver, which is registered only between onResume and onPause. The start time is
 * stored in AppPreferences together with the network name, so it outlives this fragment.
 */
package com.fenlerio.sleekapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.fenlerio.sleekapp.utils.AppPreferences;

import java.util.Date;

/**
 * Base for cards that show the device's connection. While resumed it follows connectivity and
 * Wi-Fi signal changes and reports the current state through the abstract callbacks; it also keeps
 * the stored connection start time that the cards' timers count from.
 */
public abstract class NetworkStatusBaseFragment extends BaseFragment {

    /**
     * Signal levels reported to wifiSignalStrength, 0 (weakest) to 3.
     */
    private static final int SIGNAL_LEVELS = 4;

    /**
     * Both broadcast kinds lead to a full re-read of the state rather than a read of the intent,
     * so a signal change also reports the network name and online flag again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips updates while the fragment is not added, so the subclass callbacks run only
            // for an attached screen.
            if (isAdded()) {
                updateNetworkStatus();
            }
        }
    };

    public abstract void cellularNetworkAvailable();

    public abstract void offline();

    public abstract void wifiConnectedButNoInternet();

    /**
     * Called with the SSID as both networkName and ssid. strength runs from 0 to 3, and isOnline
     * follows the validation rule in updateNetworkStatus.
     */
    public abstract void wifiNetworkAvailable(String networkName, String ssid, int strength, boolean isOnline);

    public abstract void wifiSignalStrength(int level);

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver never outlives the resumed
        // state.
        context.unregisterReceiver(networkReceiver);
    }

    /**
     * Reports the state at once, then on every change while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNetworkStatus();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * A Wi-Fi network counts as online when the system has validated its internet access (before
     * Android 6 a connected network is taken as online). A new network name restarts the stored
     * connection time; losing the connection clears it.
     */
    private void updateNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            // Time 0 and an empty name mean no connection, so the next Wi-Fi connection with any
            // non-empty SSID counts as new and gets a fresh start time.
            AppPreferences.storeConnectionTime(context, 0, "");
            offline();
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android returns a UTF-8 SSID inside double quotes. Removing every quote gives the
            // bare name used both for display and for the stored-name comparison.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            // Maps the RSSI onto SIGNAL_LEVELS buckets, giving a value from 0 to 3.
            int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), SIGNAL_LEVELS);
            boolean isOnline = true;
            // getActiveNetwork and getNetworkCapabilities exist only from Android 6, hence the
            // version gate. A null capabilities object counts as offline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                isOnline = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            // Only a change of network restarts the timer, so repeated updates on the same SSID
            // keep the original start time.
            if (!ssid.equals(AppPreferences.getStoredNetworkName(context))) {
                AppPreferences.storeConnectionTime(context, new Date().getTime(), ssid);
            }
            wifiNetworkAvailable(ssid, ssid, strength, isOnline);
            if (!isOnline) {
                wifiConnectedButNoInternet();
            }
        } else {
            // Any connected non-Wi-Fi type, such as mobile data, lands here and clears the stored
            // Wi-Fi start time.
            AppPreferences.storeConnectionTime(context, 0, "");
            cellularNetworkAvailable();
        }
    }
}
