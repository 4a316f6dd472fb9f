/*
 * Connection event on a WLAN network that carries the HTTP result of an am-I-on check; the field
 * is protected so AmIOnCredentialsEvent can use it.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

public class AmIOnResultEvent extends ConnectionEvent
{
	protected ConfigHttpEvent amIOnResult;

	public AmIOnResultEvent(ConfigHttpEvent amIOnResult, ConnectionMode mode, WlanNetwork networkId)
	{
		super(mode, networkId);
		this.amIOnResult = amIOnResult;
	}

	public ConfigHttpEvent getAmIOnResult()
	{
		return amIOnResult;
	}

}
