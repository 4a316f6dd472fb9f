/*
 * Starts the authenticate step. It wraps the start URL, the login URL, the TLS protocols and the
 * https flag in an AuthPayload, set as the event's payload, and the authenticator later adds the
 * credentials to it.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.AuthPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The lookup found the gateway's login URL: post the credentials there.
 */
public class AuthenticateEvt extends StateMachineEvent
{
	/**
	 * @param url the URL the lookup started from, posted as the originating server
	 */
	public AuthenticateEvt(String url, String loginURL, String abortLoginURL, String[] tlsProtocols,
			boolean allowedInSecureLogin)
	{
		super("AuthenticateEvt");
		payload = new AuthPayload(url, loginURL, tlsProtocols, allowedInSecureLogin);
	}
}
