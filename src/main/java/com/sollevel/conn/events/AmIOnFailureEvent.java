/*
 * Builds a state-machine event under the fixed name AmIOnFailureEvent. Its payload is an
 * InternetLostEvent carrying the mode and network, with its first flag always true.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.InternetLostEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The internet check got no answer from any check URL: the network gives no internet access.
 */
public class AmIOnFailureEvent extends StateMachineEvent
{
	public AmIOnFailureEvent(ConnectionMode mode, WlanNetwork network)
	{
		super("AmIOnFailureEvent");
		payload = new InternetLostEvent(true, mode, network);
	}
}
