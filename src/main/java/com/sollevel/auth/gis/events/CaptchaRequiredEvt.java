/*
 * Carries a CaptchaPollPayload holding the URL to poll and the captcha page. getCaptchaURL reads
 * the page back through a cast, so it relies on the constructor having set that payload type.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The gateway wants a captcha solved before it decides on the login: show the captcha page and
 * poll the login results URL.
 */
public class CaptchaRequiredEvt extends StateMachineEvent
{
	public CaptchaRequiredEvt(String pollURL, String captchaURL)
	{
		super("CaptchaRequiredEvt");
		payload = new CaptchaPollPayload(pollURL, captchaURL);
	}

	public String getCaptchaURL()
	{
		return ((CaptchaPollPayload) payload).getCaptchaURL();
	}
}
