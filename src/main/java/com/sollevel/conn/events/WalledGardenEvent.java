/*
 * Builds an InflightUrlEvent payload from the mode and network and attaches an optional in-flight
 * URL map. Both constructors end in the same payload shape.
 */
package com.sollevel.conn.events;

import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.state.InflightUrlEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The network is associated but gives no internet access and no login is made (no auth record,
 * an OS connection without auto-connect, missing credentials, or a failed in-flight service
 * check).
 */
public class WalledGardenEvent extends StateMachineEvent
{
	public WalledGardenEvent(ConnectionMode mode, WlanNetwork network)
	{
		// Passes null for the map, so this form and the three-argument form with a null map give
		// the same payload.
		this(mode, network, null);
	}

	public WalledGardenEvent(ConnectionMode mode, WlanNetwork network, InflightUrlMap inflightUrlMap)
	{
		super("WalledGardenEvent");
		InflightUrlEvent urlEvent = new InflightUrlEvent(mode, network);
		// The map is set after construction because InflightUrlEvent's constructor takes only the
		// mode and network.
		urlEvent.setInflightUrlMap(inflightUrlMap);
		payload = urlEvent;
	}
}
