/*
 * Event for a network, with a flag telling whether internet connectivity was lost and an optional
 * list of am-I-on entries. The two-argument constructor leaves the flag false. The list stays null
 * until setAmIOnEntries is called.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class InternetLostEvent extends ConnectionEvent
{
	private List<AmIOnEntry> amIOnEntries;
	private boolean internetConnectivityLost = false;
 
	public InternetLostEvent(ConnectionMode connectionMode, MdsConnection network)
	{
		super(connectionMode, network);
	}
	public InternetLostEvent(boolean internetConnectivityLost, ConnectionMode connectionMode, MdsConnection network)
	{
		super(connectionMode, network);
		this.internetConnectivityLost = internetConnectivityLost;
	}
		
	public boolean internetConnectivityLost()
	{
		return internetConnectivityLost;
	}
	
	public List<AmIOnEntry> getAmIOnEntries()
	{
		return amIOnEntries;
	}
	
	public void setAmIOnEntries(List<AmIOnEntry> amIOnEntries)
	{		
		this.amIOnEntries = amIOnEntries;
	}	
}
