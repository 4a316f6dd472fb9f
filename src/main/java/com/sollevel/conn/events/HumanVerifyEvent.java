/*
 * One class serves both directions. The result constructor stores only the captcha result and sets
 * no payload. The login-data constructor stores a null result and puts the login data in the
 * payload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.LoginDataEvent;
import com.sollevel.statemachine.StateMachineEvent;
import com.smcui.captcha.OnCaptchaResultCallback.CaptchaResult;

/**
 * Human verification (captcha) before a login. Posted to the connection engine with the login
 * data, it leads to HumanVerifyState, which shows the captcha activity; broadcast on the EventBus
 * with the result of the captcha activity, it ends that state.
 */
public class HumanVerifyEvent extends StateMachineEvent
{
	private final CaptchaResult result;

	public HumanVerifyEvent(CaptchaResult result)
	{
		super("HumanVerifyEvent");
		this.result = result;
	}

	public HumanVerifyEvent(LoginDataEvent loginData)
	{
		// The cast picks the CaptchaResult constructor; a bare null would be ambiguous between the
		// two one-argument constructors.
		this((CaptchaResult) null);
		payload = loginData;
	}

	public CaptchaResult getResult()
	{
		return result;
	}
}
