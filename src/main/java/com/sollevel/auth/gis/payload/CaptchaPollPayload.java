/*
 * An immutable pair of the poll URL and the captcha page URL, built by CaptchaRequiredEvt. Either
 * may be null, since the constructor checks neither.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

/**
 * A login waiting for a captcha: the page the user solves it on, and the URL that is polled for
 * the gateway's decision.
 */
public class CaptchaPollPayload extends Payload
{
	private final String pollURL;
	private final String captchaURL;

	public CaptchaPollPayload(String pollURL, String captchaURL)
	{
		this.pollURL = pollURL;
		this.captchaURL = captchaURL;
	}

	public String getPollURL()
	{
		return pollURL;
	}

	public String getCaptchaURL()
	{
		return captchaURL;
	}
}
