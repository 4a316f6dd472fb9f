/*
 * Wraps the mode, network and pre-auth result in a PreAuthResultEvent payload under the fixed name
 * ConnectionFailedEvent. The result passes through unchanged, so the value the pre-auth step chose
 * reaches the handler as is.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.PreAuthResultEvent;
import com.sollevel.types.PreAuthResult;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * A pre-auth action stopped the login: the network is left (DISCONNECT) or stays associated
 * without login (ASSOCIATE).
 */
public class ConnectionFailedEvent extends StateMachineEvent
{
	public ConnectionFailedEvent(ConnectionMode mode, WlanNetwork network, PreAuthResult result)
	{
		super("ConnectionFailedEvent");
		payload = new PreAuthResultEvent(mode, network, result);
	}
}
