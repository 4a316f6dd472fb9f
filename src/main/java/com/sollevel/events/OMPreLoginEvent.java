package com.sollevel.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

/**
 * A login on a roaming network waits for approval; it goes on when an OMLoginEvent is broadcast.
 */
public class OMPreLoginEvent extends OMEvent
{
    private final WlanNetwork network;
    private final ConnectionMode connectionMode;

    public OMPreLoginEvent(WlanNetwork network, ConnectionMode connectionMode)
    {
        this.network = network;
        this.connectionMode = connectionMode;
    }

    public WlanNetwork getNetwork()
    {
        return network;
    }

    public ConnectionMode getConnectionMode()
    {
        return connectionMode;
    }
}
