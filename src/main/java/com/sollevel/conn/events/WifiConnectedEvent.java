/*
 * Puts the status code, mode, auth method, network, success reason and a free-form extra object
 * into a ConnectSuccessEvent payload. This is the same type QoECheckEvent builds, except that the
 * extra here comes from the caller.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.ConnectSuccessEvent;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The network gives internet access (the internet check passed, or the login succeeded).
 */
public class WifiConnectedEvent extends StateMachineEvent
{
	public WifiConnectedEvent(int connectionStatusCode, ConnectionMode mode, AuthMethod authMethod, WlanNetwork network, ConnectSuccessReason reason, Object extra)
	{
		super("WifiConnectedEvent");
		payload = new ConnectSuccessEvent(connectionStatusCode, mode, authMethod, network, reason, extra);
	}
}
