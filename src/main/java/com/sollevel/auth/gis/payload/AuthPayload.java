/*
 * Carries the login request from AuthenticateEvt to the authenticate state. The gateway-given
 * fields are fixed at construction. Username, password, the dynamic-password flag and the retry
 * flag stay mutable, so the authenticator can fill them in after the event is built.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

/**
 * What the GIS AuthenticateState posts: the login URL from the gateway, the URL the lookup
 * started from (the originating server), the TLS and https settings, and the credentials that
 * the authenticator adds.
 */
public class AuthPayload extends Payload
{
	private final String originatingServer;
	private final String loginURL;
	/**
	 * The array is kept and returned exactly as passed, so any change to it is seen by every
	 * holder of the payload.
	 */
	private final String[] tlsProtocols;
	private final boolean allowedInSecureLogin;
	private String username;
	private String password;
	private boolean dynPassword;
	/**
	 * Starts true, so a login whose authenticator never calls setAuthRetry allows a retry.
	 */
	private boolean authRetry = true;

	public AuthPayload(String originatingServer, String loginURL, String[] tlsProtocols, boolean allowedInSecureLogin)
	{
		this.originatingServer = originatingServer;
		this.loginURL = loginURL;
		this.tlsProtocols = tlsProtocols;
		this.allowedInSecureLogin = allowedInSecureLogin;
	}

	public void setCredentials(String username, String password, boolean dynPassword)
	{
		this.username = username;
		this.password = password;
		this.dynPassword = dynPassword;
	}

	public void setAuthRetry(boolean authRetry)
	{
		this.authRetry = authRetry;
	}

	public String getOriginatingServer()
	{
		return originatingServer;
	}

	public String getLoginURL()
	{
		return loginURL;
	}

	public String[] getTLSProtocols()
	{
		return tlsProtocols;
	}

	public boolean getAllowedInSecureLogin()
	{
		return allowedInSecureLogin;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean hasDynPassword()
	{
		return dynPassword;
	}

	public boolean getAuthRetry()
	{
		return authRetry;
	}
}
