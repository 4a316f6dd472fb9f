/*
 * An immutable result event. The one-argument constructor leaves the terms text null, so only the
 * two-argument form carries the text that code 106 needs.
 */
package com.sollevel.auth.gis;

import com.sollevel.events.OMEvent;

/**
 * The result of a Devicescape login or logoff, broadcast on the EventBus. Logins report 50-53
 * (logged in), 106 (the hotspot's terms and conditions must be accepted, see getTCMsg), 100, 151
 * or 18101 (failed); logoffs report 20.
 */
public class DSAuthNotification extends OMEvent
{
	private final int responseCode;
	private final String tcMsg;

	public DSAuthNotification(int responseCode)
	{
		this(responseCode, null);
	}

	public DSAuthNotification(int responseCode, String tcMsg)
	{
		this.responseCode = responseCode;
		this.tcMsg = tcMsg;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	/**
	 * The terms and conditions text of code 106, null otherwise.
	 */
	public String getTCMsg()
	{
		return tcMsg;
	}
}
