/*
 * Sits between login and connected. It broadcasts CHECKING_QOE, asks the evaluator to evaluate,
 * then posts a WifiConnectedEvent built from the login's ConnectSuccessEvent, so the machine moves
 * on within the same entry.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.state.ConnectSuccessEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.util.Logger;

/**
 * Entered after a login on a network with managed quality of experience. It broadcasts
 * CHECKING_QOE, then reports the network connected with the login's code and reason.
 */
public class QoECheckState extends ConnectionState
{
	public QoECheckState(ConnectionManager connMgr)
	{
		super("QoECheckState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		ConnectSuccessEvent event = (ConnectSuccessEvent) getPayload();
		if (event == null)
		{
			Logger.e(tag, "received null payload in QoECheckState");
			return;
		}
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		broadcastConnectionEvent(ConnectionEventType.CHECKING_QOE, network);

		// evaluate(true) runs before the WifiConnectedEvent is posted. The event carries the
		// login's status code, mode and reason unchanged, plus the network's access type and 0 as
		// its last argument.
		connectionEvaluator.evaluate(true);
		WifiConnectedEvent connectedEvent = new WifiConnectedEvent(event.getConnectionStatusCode(), event.getConnectionMode(),
				network.getAccessType(), network, event.getConnectSuccessReason(), Integer.valueOf(0));
		connectedEvent.setAccumulator(accumulator);
		postEvent(connectedEvent);
	}
}
