/*
 * The two states a network's internet reachability can be in.
 */
package com.sollevel.enums;

/**
 * Whether a network reached the internet, carried by OMConnectivityEvent.
 */
public enum ConnectivityStatus
{
    ONLINE,
    OFFLINE
}
