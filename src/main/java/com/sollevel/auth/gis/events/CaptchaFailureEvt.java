/*
 * Carries the result code of a failed captcha-gated login to the state machine, under the event
 * name CaptchaFailureEvt.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login that waited for a captcha failed with the given code.
 */
public class CaptchaFailureEvt extends StateMachineEvent
{
	private final int resultCode;

	public CaptchaFailureEvt(int resultCode)
	{
		super("CaptchaFailureEvt");
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
