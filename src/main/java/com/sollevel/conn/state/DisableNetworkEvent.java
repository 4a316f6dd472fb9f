package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;

/**
 * Saves a reference to a network
 */
public class DisableNetworkEvent extends ConnectionEvent
{

	protected final MdsConnection network2;

	private boolean disableNetwork = false;
	
	public boolean disablenetwork()
	{
		return disableNetwork;
	}

	public DisableNetworkEvent(ConnectionMode connectionMode, MdsConnection network)
	{
		super(connectionMode, network);
		this.network2 = network;
	}

	@Override
	public MdsConnection getNetwork()
	{
		return network2;
	}

	public void setDisableNetwork(boolean disableNetwork)
	{
		this.disableNetwork = disableNetwork;
	}
}
