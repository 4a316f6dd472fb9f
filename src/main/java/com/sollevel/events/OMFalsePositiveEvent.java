package com.sollevel.events;

/**
 * A network was found to be a false positive (it looked like a supported hotspot but is not).
 */
public class OMFalsePositiveEvent extends OMEvent
{
    private final String ssid;
    private final String bssid;

    public OMFalsePositiveEvent(String ssid, String bssid)
    {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }
}
