/*
 * Carries a successful login's logoff URL and result code to the state machine. The captcha poll
 * state posts it with 17050 and a logoff URL that may be null or empty.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The device is online: logged in (17050) or already online (14407).
 */
public class AuthSuccessEvt extends StateMachineEvent
{
	private final String logoffURL;
	private final int resultCode;

	public AuthSuccessEvt(String logoffURL, int resultCode, String redirectURL)
	{
		super("AuthSuccessEvt");
		this.logoffURL = logoffURL;
		this.resultCode = resultCode;
	}

	public String getLogoffURL()
	{
		return logoffURL;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
