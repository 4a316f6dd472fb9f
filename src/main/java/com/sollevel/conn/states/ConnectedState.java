/*
 * Final success state. onEnter reads the ConnectSuccessEvent payload, writes the connected status
 * and the success reason into the accumulator, then broadcasts CONNECTED with the event's code and
 * extra.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.state.ConnectSuccessEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.util.Logger;

/**
 * The Wi-Fi network gives internet access, directly (the internet check passed) or after a
 * login. It records the success code and broadcasts CONNECTED with it.
 */
public class ConnectedState extends ConnectionState
{
	public ConnectedState(ConnectionManager connMgr)
	{
		super("ConnectedState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		ConnectSuccessEvent event = (ConnectSuccessEvent) getPayload();
		if (event == null)
		{
			Logger.e(tag, "received null payload in ConnectedState");
			return;
		}
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		int statusCode = event.getConnectionStatusCode();
		// Status 1 and the event's own code are stored before the broadcast, so the accumulator
		// sent with CONNECTED already holds them. connectReason is recorded as the string form of
		// the reason.
		setConnectionStatus(1, statusCode);
		addLeafAccumulator(new LeafAccumulator("connectReason", String.valueOf(event.getConnectSuccessReason())));
		Logger.i(tag, "connected to ", network, " code: ", statusCode);
		broadcastConnectionEvent(ConnectionEventType.CONNECTED, network, statusCode, event.getExtra());
	}
}
