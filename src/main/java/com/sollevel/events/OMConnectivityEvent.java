/*
 * Pairs an online or offline status with the name of the network type; both are fixed at
 * construction and only read back.
 */
package com.sollevel.events;

import com.sollevel.enums.ConnectivityStatus;

/**
 * A network went online or offline. The network type is a name such as "wifi" or "mobile".
 */
public class OMConnectivityEvent extends OMEvent
{
    private final ConnectivityStatus status;
    /**
     * A plain String, so receivers match names such as "wifi" by text comparison.
     */
    private final String networkType;

    public OMConnectivityEvent(ConnectivityStatus status, String networkType)
    {
        this.status = status;
        this.networkType = networkType;
    }

    public ConnectivityStatus getStatus()
    {
        return status;
    }

    public String getNetworkType()
    {
        return networkType;
    }
}
