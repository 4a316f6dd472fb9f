/*
 * Builds an AuthMethodEvent payload from the network's access type, the mode and the network
 * itself.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.AuthMethodEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Asks to leave a network. From a logged-in network it logs off first, with the access type of
 * the auth record the login used.
 */
public class DisconnectRequestEvent extends StateMachineEvent
{
	public DisconnectRequestEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("DisconnectRequestEvent");
		// A null network gives a null access type rather than a NullPointerException, and the
		// network is still passed on as null.
		payload = new AuthMethodEvent((network == null) ? null : network.getAccessType(), mode, network);
	}
}
