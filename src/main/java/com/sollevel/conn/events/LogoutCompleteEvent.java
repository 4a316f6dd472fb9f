/*
 * Carries only the mode and the network, in a ConnectionEvent payload under the fixed name
 * LogoutCompleteEvent. It holds no result of the logoff itself.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The logoff from the network's portal or service finished.
 */
public class LogoutCompleteEvent extends StateMachineEvent
{
	public LogoutCompleteEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("LogoutCompleteEvent");
		payload = new ConnectionEvent(mode, network);
	}
}
