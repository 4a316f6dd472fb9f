/*
 * Holds the seven values describing one connection step, all final and set once by the constructor
 * and only read back through getters. Subscribers combine the event type with the status code and
 * read the network and accumulator to see which connection the step belongs to.
 */
package com.sollevel.events;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.types.NetworkType;

/**
 * A step or outcome of a connection, broadcast by the connection states: the event type, the
 * connection status code of the step, the network and its accumulator, and optional extras (for
 * example the ConnectionResult of a login).
 */
public class OMConnectionProgressEvent extends OMEvent
{
    private final NetworkType networkType;
    private final ConnectionEventType status;
    private final ConnectionMode connectionMode;
    /**
     * The reference is kept, not copied, so later changes to the connection object show through
     * this event.
     */
    private final MdsConnection network;
    private final Accumulator accumulator;
    /**
     * Read together with status; the pair describes the step and its outcome.
     */
    private final int statusCode;
    /**
     * Declared Object and optional, so it may be null and its type depends on the broadcaster and
     * event type; check with instanceof before casting.
     */
    private final Object extras;

    public OMConnectionProgressEvent(NetworkType networkType, ConnectionEventType status, ConnectionMode connectionMode,
            MdsConnection network, Accumulator accumulator, int statusCode, Object extras)
    {
        this.networkType = networkType;
        this.status = status;
        this.connectionMode = connectionMode;
        this.network = network;
        this.accumulator = accumulator;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    public NetworkType getNetworkType()
    {
        return networkType;
    }

    public ConnectionEventType getStatus()
    {
        return status;
    }

    public ConnectionMode getConnectionMode()
    {
        return connectionMode;
    }

    public MdsConnection getNetwork()
    {
        return network;
    }

    public Accumulator getAccumulator()
    {
        return accumulator;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public Object getExtras()
    {
        return extras;
    }
}
