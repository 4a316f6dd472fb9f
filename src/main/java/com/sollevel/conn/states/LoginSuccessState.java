/*
 * Reacts to entering the login-success state by reading the login result payload, broadcasting a
 * LOGIN_SUCCESS connection event, and posting the next event into the connection manager.
 * processSuccessResult picks that event from the network's managed QoE flag: a QoECheckEvent when
 * it is set, otherwise a WifiConnectedEvent. Both events carry this state's accumulator.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.QoECheckEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.state.LoginResultEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.Logger;

public class LoginSuccessState extends ConnectionState
{

	public LoginSuccessState(ConnectionManager connMgr)
	{
		super("LoginSuccessState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		// A null payload is only logged, so nothing is broadcast or posted and no follow-up event
		// leaves this state.
		LoginResultEvent event = (LoginResultEvent) super.getPayload();
		if (event == null)
		{
			Logger.e(tag, "received null payload instance during login success");
		}
		else
		{
			WlanNetwork network = (WlanNetwork) event.getNetwork();
			int loginResult = event.getLoginResult();
			broadcastConnectionEvent(ConnectionEventType.LOGIN_SUCCESS, network, loginResult);
			processSuccessResult(event);
		}
	}
	
	protected void processSuccessResult(LoginResultEvent event)
	{ 
		
		WlanNetwork network = (WlanNetwork) event.getNetwork();
		int loginResult = event.getLoginResult();
		ConnectionMode connMode = event.getConnectionMode();
		AuthMethod authMethod = event.getAuthMethod();
		
		// Only networks flagged for managed QoE go through the QoE check; the session tracker is
		// not evaluated on that path here.
		if (network.getManagedQoEFlag() )
		{
			QoECheckEvent qoEevent = new QoECheckEvent(loginResult, connMode, authMethod, network, ConnectSuccessReason.LOGIN_SUCCESS);
		 
			qoEevent.setAccumulator(accumulator);
			super.postEvent(qoEevent);
		}
		else
		{
			// The session is evaluated with true only on the direct connected path, before the
			// connected event is posted.
			sessionTracker.evaluate(true);
			WifiConnectedEvent connectedEvent = new WifiConnectedEvent(loginResult, connMode, authMethod, network, ConnectSuccessReason.LOGIN_SUCCESS, new Integer(0));
			connectedEvent.setAccumulator(accumulator);
			super.postEvent(connectedEvent);
		}
	}
}
