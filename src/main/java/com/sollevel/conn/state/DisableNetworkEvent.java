/*
 * Event naming a network, plus a flag that is false by default, set through setDisableNetwork and
 * read through disablenetwork.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;

/**
 * Saves a reference to a network
 */
public class DisableNetworkEvent extends ConnectionEvent
{

	protected final MdsConnection disabledNetwork;

	private boolean disableNetwork = false;
	
	public boolean disablenetwork()
	{
		return disableNetwork;
	}

	public DisableNetworkEvent(ConnectionMode connectionMode, MdsConnection network)
	{
		super(connectionMode, network);
		this.disabledNetwork = network;
	}

	/**
	 * Returns the same reference the constructor also gave the base class, so it always matches
	 * super.getNetwork().
	 */
	@Override
	public MdsConnection getNetwork()
	{
		return disabledNetwork;
	}

	public void setDisableNetwork(boolean disableNetwork)
	{
		this.disableNetwork = disableNetwork;
	}
}
