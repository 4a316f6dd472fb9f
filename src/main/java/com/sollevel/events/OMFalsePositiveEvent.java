package com.sollevel.events;

/**
 * A network was found to be a false positive (it looked like a supported hotspot but is not).
 */
public class OMFalsePositiveEvent extends OMEvent
{
    /**
     * No subscriber reads the network, so it is not kept.
     */
    public OMFalsePositiveEvent(String ssid, String bssid)
    {
    }
}
