/*
 * Connection event on a WLAN network whose inflight URL map is not given at construction; it stays
 * null until setInflightUrlMap fills it in.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.config.InflightUrlMap;

public class InflightUrlEvent extends ConnectionEvent
{
	private InflightUrlMap inflightUrlMap;

	public InflightUrlEvent(ConnectionMode connectionMode, WlanNetwork networkId)
	{
		super(connectionMode, networkId);
	}

	public InflightUrlMap getInflightUrlMap()
	{
		return inflightUrlMap;
	}

	public void setInflightUrlMap(InflightUrlMap inflightUrlMap)
	{
		this.inflightUrlMap = inflightUrlMap;
	}

}
