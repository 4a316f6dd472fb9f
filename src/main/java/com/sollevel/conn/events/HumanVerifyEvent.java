package com.sollevel.conn.events;

import com.sollevel.events.OMEvent;
import com.smcui.captcha.OnCaptchaResultCallback.CaptchaResult;

/**
 * Broadcast on the EventBus with the result of the captcha activity (human verification).
 */
public class HumanVerifyEvent extends OMEvent
{
	private final CaptchaResult result;

	public HumanVerifyEvent(CaptchaResult result)
	{
		this.result = result;
	}

	public CaptchaResult getResult()
	{
		return result;
	}
}
