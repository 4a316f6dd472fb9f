package com.sollevel.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

/**
 * A login on a roaming network waits for approval; it goes on when an OMLoginEvent is broadcast.
 */
public class OMPreLoginEvent extends OMEvent
{
    /**
     * No subscriber reads the network or the mode, so they are not kept.
     */
    public OMPreLoginEvent(WlanNetwork network, ConnectionMode connectionMode)
    {
    }
}
