/*
 * Chooses what to report for a network left associated without access, testing the payload's type
 * in a fixed order. Only a DISCONNECT pre-auth result moves the machine on, by posting a
 * DisconnectRequestEvent.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.state.InternetLostEvent;
import com.sollevel.conn.state.PreAuthResultEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.PreAuthResult;
import com.sollevel.util.Logger;

/**
 * The network stays associated without internet access and without a login by the SDK. What
 * brought the machine here decides what is reported:
 * - the internet check got no answer at all (AmIOnFailureEvent): AMION_FAILED;
 * - a pre-auth action stopped the login (ConnectionFailedEvent): PRE_AUTH_RESULT_ACTION, and the
 *   network is left when the action said to disconnect;
 * - otherwise (WalledGardenEvent): CONNECTED_WALLED.
 */
public class WalledGardenState extends ConnectionState
{
	public WalledGardenState(ConnectionManager connMgr)
	{
		super("WalledGardenState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		ConnectionEvent event = (ConnectionEvent) getPayload();
		if (event == null)
		{
			Logger.e(tag, "received null payload in WalledGardenState");
			return;
		}
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		// An InternetLostEvent counts only when internetConnectivityLost() is true. Otherwise it
		// falls through to the later checks and, unless it is also a PreAuthResultEvent, reports
		// CONNECTED_WALLED.
		if (event instanceof InternetLostEvent && ((InternetLostEvent) event).internetConnectivityLost())
		{
			broadcastConnectionEvent(ConnectionEventType.AMION_FAILED, network);
		}
		else if (event instanceof PreAuthResultEvent)
		{
			PreAuthResult result = ((PreAuthResultEvent) event).getPreAuthResult();
			// The pre-auth result is sent as the event's extras with status code 0, so listeners
			// receive the action itself.
			broadcastConnectionEvent(ConnectionEventType.PRE_AUTH_RESULT_ACTION, network, 0, result);
			// Any other result leaves the network associated and the machine in this state.
			if (result == PreAuthResult.DISCONNECT)
			{
				DisconnectRequestEvent disconnect = new DisconnectRequestEvent(event.getConnectionMode(), network);
				disconnect.setAccumulator(accumulator);
				postEvent(disconnect);
			}
		}
		else
		{
			broadcastConnectionEvent(ConnectionEventType.CONNECTED_WALLED, network);
		}
	}
}
