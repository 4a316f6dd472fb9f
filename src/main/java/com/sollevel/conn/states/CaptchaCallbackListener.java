/*
 * Bridges the captcha UI back into the connection flow: the callback wraps the result in a
 * HumanVerifyEvent and broadcasts it on the EventBus singleton.
 */
package com.sollevel.conn.states;

import com.smcui.captcha.OnCaptchaResultCallback;
import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.eventbus.EventBus;

/**
 * Handed to the captcha activity (intent extra, so it is Serializable): it broadcasts the user's
 * answer as a HumanVerifyEvent, which HumanVerifyState waits for.
 */
public class CaptchaCallbackListener implements OnCaptchaResultCallback
{
	private static final long serialVersionUID = 1L;

	@Override
	public void onCaptchaResult(CaptchaResult result)
	{
		// The listener keeps no fields, so only the class itself has to survive serialization.
		EventBus.getInstance().broadcast(new HumanVerifyEvent(result));
	}
}
