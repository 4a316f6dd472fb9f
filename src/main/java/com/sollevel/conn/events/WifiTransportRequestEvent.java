/*
 * Builds an InflightUrlEvent payload from the mode and network alone. The in-flight URL map can be
 * added later through setInflightUrlMap, so the same payload can carry it on to the internet
 * check.
 */
package com.sollevel.conn.events;

import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.state.InflightUrlEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * Asks for the Wi-Fi network as the transport of the SDK's own requests (Lollipop and later,
 * where the system may keep routing through mobile data while the Wi-Fi network has no
 * internet). The connection manager starts the internet check once it has the network.
 */
public class WifiTransportRequestEvent extends StateMachineEvent
{
	public WifiTransportRequestEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("WifiTransportRequestEvent");
		payload = new InflightUrlEvent(mode, network);
	}

	/**
	 * Writes into the InflightUrlEvent the constructor always stores; without this call the
	 * payload's map stays unset.
	 */
	public void setInflightUrlMap(InflightUrlMap inflightUrlMap)
	{
		((InflightUrlEvent) payload).setInflightUrlMap(inflightUrlMap);
	}
}
