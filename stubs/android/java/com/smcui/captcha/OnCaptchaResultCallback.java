// Stand-in for the captcha UI library's result callback (com.smcui, no Maven Central package).
// The SDK passes an implementation to CaptchaActivity as an intent extra, so it is Serializable.
package com.smcui.captcha;

import java.io.Serializable;

public interface OnCaptchaResultCallback extends Serializable
{
	enum CaptchaResult
	{
		SUCCESS,
		FAILED,
		TIMEOUT
	}

	/**
	 * Called once, when the user has verified (SUCCESS), given up (FAILED) or run out of time.
	 */
	void onCaptchaResult(CaptchaResult result);
}
