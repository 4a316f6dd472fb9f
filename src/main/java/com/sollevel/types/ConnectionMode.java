/*
 * The four kinds of starter, plus UNINITIALIZED, which marks a connection whose starter is not yet
 * set.
 */
package com.sollevel.types;

/**
 * Who started a connection: the OS (the device joined on its own), the user, the SDK's
 * auto-connect, or a forced connection requested through the API. UNINITIALIZED before it is known.
 */
public enum ConnectionMode
{
    OS_CONN,
    USER_CONN,
    AUTO_CONN,
    FORCED_CONN,
    UNINITIALIZED
}
