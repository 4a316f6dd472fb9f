/*
 * Takes the same five values as LoginEvent and builds the same LoginDataEvent payload, so the
 * waiting event carries everything a login event would. setDSLoginAfterAmIon writes the flag into
 * that payload before it is handled.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Waits until the themis status of the network is known before the login starts.
 */
public class WaitForThemisStatusEvent extends StateMachineEvent
{
	public WaitForThemisStatusEvent(ConnectionMode mode, WlanNetwork network, ConnectionCredentials credentials, ConfigHttpEvent amIOnResult, HttpResponse preAuthProbeResponse)
	{
		super("WaitForThemisStatusEvent");
		payload = new LoginDataEvent(mode, network, credentials, amIOnResult, preAuthProbeResponse);
	}

	/**
	 * The cast matches the LoginDataEvent the constructor always stores.
	 */
	public void setDSLoginAfterAmIon(boolean dsLoginAfterAmIon)
	{
		((LoginDataEvent) payload).setDSLoginAfterAmIon(dsLoginAfterAmIon);
	}
}
