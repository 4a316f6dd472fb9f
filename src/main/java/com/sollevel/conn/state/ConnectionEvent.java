/*
 * Base payload for connection state events. Every subclass passes its connection mode and network
 * here, and both stay fixed for the life of the event.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.Payload;

public class ConnectionEvent extends Payload
{
	protected final MdsConnection network;
	protected final ConnectionMode connectionMode;

	public ConnectionEvent(ConnectionMode mode, MdsConnection networkId)
	{
		super();
		this.network = networkId;
		this.connectionMode = mode;
	}

	public ConnectionMode getConnectionMode()
	{		
		return connectionMode;
	}

	public MdsConnection getNetwork()
	{
		return network;
	}

}
