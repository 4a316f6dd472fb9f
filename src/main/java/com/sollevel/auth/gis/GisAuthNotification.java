/*
 * An immutable result event that also carries the user name and password as handed in.
 * GisAuthenticator fills them from the login request for login results, and from its own fields
 * for logoffs and rejected requests.
 */
package com.sollevel.auth.gis;

import com.sollevel.events.OMEvent;

/**
 * The result of a GIS (GC, CG) login or logoff, broadcast on the EventBus. Logins report 17050
 * (logged in), 14407 (already online) or a failure code; logoffs report the gateway's 150.
 */
public class GisAuthNotification extends OMEvent
{
	private final int responseCode;
	private final String naiString;
	private final String password;

	/**
	 * @param naiString the user name (NAI) the login used
	 * @param password the password the login used
	 */
	public GisAuthNotification(int responseCode, String naiString, String password)
	{
		this.responseCode = responseCode;
		this.naiString = naiString;
		this.password = password;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getNAIString()
	{
		return naiString;
	}

	public String getPassword()
	{
		return password;
	}
}
