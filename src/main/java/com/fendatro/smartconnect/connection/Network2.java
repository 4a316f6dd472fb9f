/*
 * Immutable SSID and BSSID pair that serves as the base type for networks reported to the app;
 * NetworkProfile adds a network flag to it.
 */
package com.fendatro.smartconnect.connection;

/**
 * A Wi-Fi network as the SDK reports it to the app, named by its SSID and BSSID.
 */
public class Network2 {

    private final String ssid;

    private final String bssid;

    public Network2(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
