/*
 * Packs the mode, network, credentials, internet check result and pre-auth probe response into a
 * LoginDataEvent payload. setDSLoginAfterAmIon writes a flag into that same payload, so it has to
 * run before a handler reads the payload.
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
 * Starts the login to the network with the given credentials and internet check result.
 */
public class LoginEvent extends StateMachineEvent
{
	public LoginEvent(ConnectionMode mode, WlanNetwork network, ConnectionCredentials credentials, ConfigHttpEvent amIOnResult, HttpResponse preAuthProbeResponse)
	{
		super("LoginEvent");
		payload = new LoginDataEvent(mode, network, credentials, amIOnResult, preAuthProbeResponse);
	}

	/**
	 * The cast holds because the constructor always stores a LoginDataEvent.
	 */
	public void setDSLoginAfterAmIon(boolean dsLoginAfterAmIon)
	{
		((LoginDataEvent) payload).setDSLoginAfterAmIon(dsLoginAfterAmIon);
	}
}
