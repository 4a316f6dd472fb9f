/*
 * Adds one flag to the SSID and BSSID; ConnectionManagerImpl sets it from the engine network's
 * isIpassIdentifiedNetwork, and isIpassNetwork returns it unchanged.
 */
package com.fendatro.smartconnect.connection;

/**
 * A network the app can ask ConnectionManager to connect to or disconnect from. iPass networks
 * are the ones the SDK's directory knows and logs in to itself.
 */
public class NetworkProfile extends Network2 {

    private final boolean ipassNetwork;

    public NetworkProfile(String ssid, String bssid, boolean ipassNetwork) {
        super(ssid, bssid);
        this.ipassNetwork = ipassNetwork;
    }

    public boolean isIpassNetwork() {
        return ipassNetwork;
    }
}
