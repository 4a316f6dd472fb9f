/*
 * Two connection kinds: the mobile data service or Wi-Fi.
 */
package com.sollevel.types;

/**
 * Kind of a connection (conn.MdsConnection): MDS is the mobile data service, WIFI a Wi-Fi network.
 */
public enum ConnectionType
{
    MDS,
    WIFI
}
