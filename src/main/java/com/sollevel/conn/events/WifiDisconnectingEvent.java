/*
 * Carries the mode and the network in a ConnectionEvent payload, the same shape
 * LogoutCompleteEvent and DisconnectDoneEvent use, under the name WifiDisconnectingEvent.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Starts leaving the Wi-Fi network (after a logoff, a failed login, or when the link dropped).
 */
public class WifiDisconnectingEvent extends StateMachineEvent
{
	public WifiDisconnectingEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("WifiDisconnectingEvent");
		payload = new ConnectionEvent(mode, network);
	}
}
