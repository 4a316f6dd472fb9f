/*
 * Carries only the mode and network, in the same WifiConnectPayload that WifiAssociatingEvent
 * uses. No address value is stored in the event.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.conn.wlan.connect.WifiConnectPayload;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The Wi-Fi link is up but has only a link-local address (169.254.x.x): DHCP gave none.
 */
public class WifiLinkLocalEvent extends StateMachineEvent
{
	public WifiLinkLocalEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("WifiLinkLocalEvent");
		payload = new WifiConnectPayload(mode, network);
	}
}
