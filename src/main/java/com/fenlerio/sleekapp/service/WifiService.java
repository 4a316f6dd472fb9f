/*
 * Listens for connection status changes from the iPass connection manager while the service runs,
 * and turns them into push notifications. It also hands the first detected iPass network to the
 * application so a location can be prepared for it. onStartCommand registers a single
 * ConnectionStatusListener and onDestroy removes it. Each callback checks network availability
 * first, then pushes a looking message, followed by a found or no-hotspot message depending on the
 * network object, its type and the auto connect setting.
 */
package com.fenlerio.sleekapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendatro.smartconnect.connection.ConnectionListeners;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.Network2;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;

/**
 * It is a long running service that listens for iPass connection status changes. When auto
 * connect is preferred, it notifies the user about found hotspots and prepares the location for
 * the first detected hotspot.
 */
public class WifiService extends Service {

    /**
     * Static, so it is shared by all service instances in the process. Once the first hotspot has
     * been passed to prepareLocationForHotspot, it stays false until other code sets it back to
     * true.
     */
    public static boolean locationPending = true;

    private ConnectionStatusListener connectionStatusListener;
    private ConnectionManager smcConnManager;

    private UNWifiApp getUnwifiApp() {
        return (UNWifiApp) this.getApplication();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IPassConnectionManager connectionManager =
                IPassConnectionManager.getInstance(this.getBaseContext());
        // The null check makes registration happen once per service instance, so repeated start
        // commands do not add duplicate listeners.
        if (connectionStatusListener == null) {
            connectionStatusListener = new ConnectionStatusListener();
            smcConnManager = connectionManager.getSMCConnManager();
            smcConnManager.registerConnectionStatusListener(connectionStatusListener);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (smcConnManager != null) {
            smcConnManager.removeConnectionListener(connectionStatusListener);
        }
        super.onDestroy();
    }

    /**
     * This listener will receive the available network details.
     */
    public class ConnectionStatusListener implements ConnectionListeners.ConnectionStatusListener {

        @Override
        public void onConnectionStatusChanged(int networkType, int wifiStatusCode, Network2 network,
                                              int networkState, int reasonCode, Object notUsed) {
            // Nothing is pushed while the application reports no network available.
            if (getUnwifiApp().isNetworkAvailable()) {
                boolean detected = false;
                // This push is sent on every status change that passes the availability check,
                // before the network is examined.
                if (AppPreferences.isPushNotificationEnabled(getBaseContext())) {
                    (getUnwifiApp())
                            .generatePush(getString(R.string.chubb),
                                    getString(R.string.looking_for_hotspot));
                }
                if (network instanceof NetworkProfile) {
                    NetworkProfile ipassNetwork = (NetworkProfile) network;
                    // An event counts as a detected hotspot only when its networkType equals 111
                    // and auto connect is enabled.
                    if (networkType == 111
                            && AppPreferences.getAutoConnectValue(getBaseContext())) {
                        detected = true;
                        if (AppPreferences.isPushNotificationEnabled(getBaseContext())) {
                            getUnwifiApp().generatePush(
                                    getString(R.string.chubb),
                                    String.format(
                                            getString(R.string.push_message),
                                            ipassNetwork.getSsid()));
                        }
                        if (locationPending) {
                            locationPending = false;
                            (getUnwifiApp()).prepareLocationForHotspot(
                                    WifiService.this, ipassNetwork);
                        }
                    }
                    // Reached only for NetworkProfile events; any other network object gets the
                    // looking push and nothing more.
                    if (!detected) {
                        if (AppPreferences.isPushNotificationEnabled(getBaseContext())) {
                            getUnwifiApp().generatePush(getString(R.string.chubb),
                                    getString(R.string.no_hotspot_found));
                        }
                    }
                }
            }
        }
    }
}
