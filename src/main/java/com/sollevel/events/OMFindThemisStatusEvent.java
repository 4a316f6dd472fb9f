package com.sollevel.events;

import com.sollevel.conn.wlan.WlanNetwork;

/**
 * Asks for the themis status (whether a login is needed) of a network that just got an IP address.
 */
public class OMFindThemisStatusEvent extends OMEvent
{
    /**
     * No subscriber reads the network, so it is not kept.
     */
    public OMFindThemisStatusEvent(WlanNetwork network)
    {
    }
}
