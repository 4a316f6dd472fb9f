/*
 * Connection event that carries an InflightUrlMap from construction and, once setAmIOnEntries is
 * called, the list of am-I-on entries. The MDS constructor leaves retry false; only the WLAN
 * constructor sets it.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.config.InflightUrlMap;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class AmIOnEntriesEvent extends ConnectionEvent
{
	/**
	 * Null until setAmIOnEntries is called; the list is stored by reference, not copied.
	 */
	private List<AmIOnEntry> amIOnEntries;
	private boolean retry;
	private InflightUrlMap inflightUrlMap;

	public AmIOnEntriesEvent(ConnectionMode mode, MdsConnection networkId, InflightUrlMap inflightUrlMap)
	{
		super(mode, networkId);
		this.inflightUrlMap = inflightUrlMap;
	}

	public AmIOnEntriesEvent(ConnectionMode mode, WlanNetwork networkId, InflightUrlMap inflightUrlMap, boolean retry)
	{
		super(mode, networkId);
		this.inflightUrlMap = inflightUrlMap;
		this.retry = retry;
	}

	public List<AmIOnEntry> getAmIOnEntries()
	{
		return amIOnEntries;
	}

	public InflightUrlMap getInflightUrlMap()
	{
		return inflightUrlMap;
	}

	public void setAmIOnEntries(List<AmIOnEntry> amIOnEntries)
	{
		this.amIOnEntries = amIOnEntries;
	}

}
