/*
 * Carries the internet check result and the pre-auth probe result, with the mode and network, in
 * an AmIOnCredentialsEvent payload. The same payload later receives the credentials and, through
 * setDSLoginAfterAmIon, a login flag.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.AmIOnCredentialsEvent;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.state.PreAuthProbeResult;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The internet check found a portal (or a Devicescape network): the pre-auth actions run, then
 * the login. The connection manager adds the credentials.
 */
public class PreAuthEvent extends StateMachineEvent
{
	public PreAuthEvent(ConfigHttpEvent amIOnResult, PreAuthProbeResult preAuthProbeResult, ConnectionMode mode, WlanNetwork network)
	{
		super("PreAuthEvent");
		payload = new AmIOnCredentialsEvent(amIOnResult, preAuthProbeResult, mode, network);
	}

	/**
	 * As in LoginEvent, the flag goes into the payload, cast back to the AmIOnCredentialsEvent the
	 * constructor stored.
	 */
	public void setDSLoginAfterAmIon(boolean dsLoginAfterAmIon)
	{
		((AmIOnCredentialsEvent) payload).setDSLoginAfterAmIon(dsLoginAfterAmIon);
	}
}
