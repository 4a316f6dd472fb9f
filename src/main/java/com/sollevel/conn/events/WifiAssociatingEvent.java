/*
 * Wraps the mode and network in a WifiConnectPayload under the fixed name WifiAssociatingEvent.
 * WifiLinkLocalEvent uses the same payload type.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.conn.wlan.connect.WifiConnectPayload;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The device started associating with a Wi-Fi network.
 */
public class WifiAssociatingEvent extends StateMachineEvent
{
	public WifiAssociatingEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("WifiAssociatingEvent");
		payload = new WifiConnectPayload(mode, network);
	}
}
