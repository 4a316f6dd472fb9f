/*
 * An immutable result event carrying one FLT1 code, created by FLT1Authenticator for each login
 * and for each rejected request.
 */
package com.sollevel.auth.flt1;

import com.sollevel.events.OMEvent;

/**
 * The result of an in-flight (FLT1) login, broadcast on the EventBus: 26000 (the device was
 * already authenticated), 26050 (logged in) or a failure code.
 */
public class FLT1AuthNotification extends OMEvent
{
	private final int responseCode;

	public FLT1AuthNotification(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
}
