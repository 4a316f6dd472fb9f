/*
 * Carries the mode and a general MdsConnection in a ConnectionEvent payload, so the same event
 * serves both a Wi-Fi network and the mobile data link.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.MdsConnection;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The Wi-Fi network or the mobile data link is gone; the connection manager goes idle.
 */
public class DisconnectDoneEvent extends StateMachineEvent
{
	public DisconnectDoneEvent(ConnectionMode mode, MdsConnection network)
	{
		super("DisconnectDoneEvent");
		payload = new ConnectionEvent(mode, network);
	}
}
