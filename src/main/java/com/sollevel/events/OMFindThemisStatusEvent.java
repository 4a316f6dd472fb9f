package com.sollevel.events;

import com.sollevel.conn.wlan.WlanNetwork;

/**
 * Asks for the themis status (whether a login is needed) of a network that just got an IP address.
 */
public class OMFindThemisStatusEvent extends OMEvent
{
    private final WlanNetwork network;

    public OMFindThemisStatusEvent(WlanNetwork network)
    {
        this.network = network;
    }

    public WlanNetwork getNetwork()
    {
        return network;
    }
}
