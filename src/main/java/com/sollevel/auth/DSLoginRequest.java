/*
 * Carries the captured am-i-on HttpResponse for a Devicescape login, plus a changeable flag the
 * caller sets when the login follows an extra am-i-on test.
 */
package com.sollevel.auth;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * A Devicescape login: the hotspot's page as the am-i-on request found it.
 */
public class DSLoginRequest extends LoginRequest
{
	private final HttpResponse amIOnResponse;
	/**
	 * Defaults to false; DSAuthenticator reads it only for its log line.
	 */
	private boolean loginAfterAmIon;

	public DSLoginRequest(HttpResponse amIOnResponse, ArrayList<AmIOnEntry> amIOnList)
	{
		this.amIOnResponse = amIOnResponse;
	}

	public HttpResponse getAmIOnResponse()
	{
		return amIOnResponse;
	}

	/**
	 * True when this login follows an am-i-on test that ran after an earlier failure.
	 */
	public boolean isLoginAfterAmIon()
	{
		return loginAfterAmIon;
	}

	public void setLoginAfterAmIon(boolean loginAfterAmIon)
	{
		this.loginAfterAmIon = loginAfterAmIon;
	}
}
