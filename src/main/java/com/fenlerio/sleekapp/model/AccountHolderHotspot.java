/*
 * A Gson model for one hotspot record, holding its network identity, device and app details,
 * location, support flag and connection times. Its public fields map to capitalized JSON keys
 * through SerializedName.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

public class AccountHolderHotspot {

    @SerializedName("Bssid")
    public String bssid;

    @SerializedName("DeviceType")
    public String deviceType;

    @SerializedName("AppVersion")
    public String appVersion;

    /**
     * The primitive latitude, longitude and isSupported fields default to 0.0 and false when they
     * are never set.
     */
    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("IsSupported")
    public boolean isSupported;

    /**
     * The local and UTC connection times are kept as plain strings, and no format is parsed or
     * checked here.
     */
    @SerializedName("LocalConnectedTimeAndDate")
    public String localConnectedTimeAndDate;

    @SerializedName("UtcConnectedTimeAndDate")
    public String utcConnectedTimeAndDate;

    @SerializedName("OperatingSystem")
    public String operatingSystem;

    @SerializedName("SoftwareVersion")
    public String softwareVersion;

    @SerializedName("Ssid")
    public String ssid;

    @SerializedName("WifiNetworkName")
    public String wifiNetworkName;

    @SerializedName("Country")
    public String country;

    @SerializedName("UniqueDeviceId")
    public String uniqueDeviceId;
}
