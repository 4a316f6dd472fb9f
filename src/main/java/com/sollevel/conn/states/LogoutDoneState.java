/*
 * Reacts to entering the logout-done state by broadcasting LOGOUT_COMPLETED for the payload's
 * network, then posting a WifiDisconnectingEvent with the same connection mode and network. The
 * event carries this state's accumulator. A null payload is logged and nothing is broadcast or
 * posted.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.Logger;

public class LogoutDoneState extends ConnectionState
{
	public LogoutDoneState(ConnectionManager connMgr)
	{
		super("LogoutDoneState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		ConnectionEvent event = (ConnectionEvent) super.getPayload();
		if (event == null) {
			Logger.e(tag, "received null ConnectivityPayload during LogoutDoneState");
		} else {
			WlanNetwork network = (WlanNetwork) event.getNetwork();
			broadcastConnectionEvent(ConnectionEventType.LOGOUT_COMPLETED, network);
			processLogoutDone(event);
		}
	}

	protected void processLogoutDone(ConnectionEvent event) {

		WlanNetwork network = (WlanNetwork) event.getNetwork();

		ConnectionMode connMode = event.getConnectionMode();

		// The disconnect event reuses the payload's connection mode, so the disconnect runs in the
		// same mode as the session that logged out.
		WifiDisconnectingEvent wifiDisconnectEvent = new WifiDisconnectingEvent(connMode, network);
		wifiDisconnectEvent.setAccumulator(accumulator);
		super.postEvent(wifiDisconnectEvent);			
	}

}
