/*
 * Builds the same ConnectSuccessEvent payload as WifiConnectedEvent, from the status code, mode,
 * auth method, network and success reason, under the name QoECheckEvent.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.ConnectSuccessEvent;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login succeeded on a network with managed quality of experience: its QoE is checked
 * before it is reported connected.
 */
public class QoECheckEvent extends StateMachineEvent
{
	public QoECheckEvent(int connectionStatusCode, ConnectionMode mode, AuthMethod authMethod, WlanNetwork network, ConnectSuccessReason reason)
	{
		super("QoECheckEvent");
		// The last argument is always null here, whereas WifiConnectedEvent passes its caller's
		// extra through.
		payload = new ConnectSuccessEvent(connectionStatusCode, mode, authMethod, network, reason, null);
	}
}
