/*
 * An event sent by GisAuthenticator during a captcha login: DisplayCaptcha first, then one of the
 * ending states once the captcha poll or the login ends.
 */
package com.sollevel.auth.gis;

import com.sollevel.events.OMEvent;

/**
 * The progress of a login whose gateway asks the user to solve a captcha, broadcast on the
 * EventBus. DisplayCaptcha carries the URL of the captcha page to show; the other states tell how
 * it ended.
 */
public class CaptchaNotification extends OMEvent
{
	public enum CaptchaState
	{
		/** show the captcha page at getCaptchaUrl() */
		DisplayCaptcha,
		/** the captcha was solved and the login went through */
		CaptchaSuccess,
		/** the gateway rejected the login after the captcha */
		GatewayReject,
		/** the captcha was not solved in time */
		Timeout,
		/** the login failed for another reason; the captcha page can be closed */
		CloseCaptchaLoginFail
	}

	private final CaptchaState captchaState;
	/**
	 * Set only for DisplayCaptcha; GisAuthenticator passes null for every ending state.
	 */
	private final String captchaUrl;

	public CaptchaNotification(CaptchaState captchaState, String captchaUrl)
	{
		this.captchaState = captchaState;
		this.captchaUrl = captchaUrl;
	}

	public CaptchaState getCaptchaState()
	{
		return captchaState;
	}

	public String getCaptchaUrl()
	{
		return captchaUrl;
	}
}
