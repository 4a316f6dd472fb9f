/*
 * Builds an AmIOnEntriesEvent payload from the mode, network, in-flight URL map and a false flag.
 * The check URLs are not known at construction; setAmIOnConfig fills them into the same payload
 * afterwards.
 */
package com.sollevel.conn.events;

import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.state.AmIOnEntriesEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

import java.util.ArrayList;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The network has an IP address: the in-flight service check, then the internet check, start.
 */
public class PreAmIonEvent extends StateMachineEvent
{
	public PreAmIonEvent(ConnectionMode mode, WlanNetwork network, InflightUrlMap inflightUrlMap)
	{
		super("PreAmIonEvent");
		payload = new AmIOnEntriesEvent(mode, network, inflightUrlMap, false);
	}

	/**
	 * The check URLs the internet check will use.
	 */
	public void setAmIOnConfig(ArrayList<AmIOnEntry> amIOnEntries)
	{
		((AmIOnEntriesEvent) payload).setAmIOnEntries(amIOnEntries);
	}
}
