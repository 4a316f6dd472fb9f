/*
 * Turns each captcha poll response into the next poll, a success event or a failure code. A
 * response without GIS tags is followed as a redirect and counted in the inherited redirect
 * counter. A response with GIS tags is recorded in the accumulator and dispatched on its response
 * code. The polling itself, the delay handling, the poll count and the timeout come from the
 * superclass; this class only decides what each response means.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.parser.GisMessage;
import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

/**
 * Polls the login results URL of a gateway that showed the user a captcha, until the gateway
 * decides: 201 (still pending) polls again after the message's delay (at least MIN_POLL_DELAY
 * seconds), 50 posts AuthSuccessEvt, any other code posts CaptchaFailureEvt with the matching
 * login failure code. When the state times out the captcha was not solved in time: 26007.
 */
public class GisCaptchaPollState extends CaptchaPollState {

	/**
	 * Seconds between two polls when the gateway asks for less.
	 */
	static final int MIN_POLL_DELAY = 2;
	/**
	 * The failure code of a captcha that was not solved in time.
	 */
	public static final int CAPTCHA_TIMEOUT = 26007;

	public GisCaptchaPollState(StateMachine parent) {
		// Registers under the state name CaptchaPollState, not the class name.
		super("CaptchaPollState", parent);
	}

	@Override
	protected void processHttpResponse(HttpResponse response) {
		String body = response.getResponseBody();
		Logger.logDiagInfo(label, "Captcha poll response: ", body, "\n");
		GisParser parser = new GisParser(label);
		GisMessage gisInfo = parser.getGISInfo(body);

		if (gisInfo == null) {
			// No GIS tags: a redirect may lead to the results page, at most six times.
			String redirectURL = parser.getRedirectURL(response);
			if (StringUtils.isNullOrEmpty(redirectURL)) {
				Logger.i(label, "Protocol error, no GIS tags and no redirect in captcha poll response");
				notifyCaptchaFailure(17501);
				return;
			}
			// The increment comes first, so the first six redirects keep polling and the seventh
			// counted redirect fails with 17502.
			if (++redirectCount > 6) {
				Logger.logDiagInfo(label, "GIS failure, redirect count exceeded during captcha polling");
				notifyCaptchaFailure(17502);
				return;
			}
			continuePolling(redirectURL);
			return;
		}

		super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("GISMessage", gisInfo.toString()));
		int respCode = gisInfo.getResponseCode();
		Logger.i(label, String.format("captcha poll: GIS response code %d, poll count %d", respCode, getCaptchaPollCount()));
		switch (respCode) {
		case 201:
			handleDelay(gisInfo.getDelay(), MIN_POLL_DELAY);
			// The state may have been left (timeout) while sleeping; then polling stops.
			if (isActive()) {
				String next = gisInfo.getLoginResultsURL();
				// A 201 without a LoginResultsURL polls the same URL that gave this response.
				continuePolling(StringUtils.isNullOrEmpty(next) ? response.getURL() : next);
			}
			break;
		case 50:
			String logoffURL = gisInfo.getLogoffURL();
			// The recorded result is 17305 when the gateway gave no logoff URL and 17050
			// otherwise, but the event always carries 17050.
			addAuthenticationResult(StringUtils.isNullOrEmpty(logoffURL) ? 17305 : 17050, "1");
			AuthSuccessEvt success = new AuthSuccessEvt(logoffURL, 17050, gisInfo.getRedirectionURL());
			success.setAccumulator(accumulator);
			super.postEvent(success);
			break;
		case 100:
			notifyCaptchaFailure(17100);
			break;
		case 102:
			notifyCaptchaFailure(17102);
			break;
		case 105:
			notifyCaptchaFailure(17105);
			break;
		case 255:
			notifyCaptchaFailure(17255);
			break;
		// Also reached by code 0, and by -1, the value of a message without a usable ResponseCode.
		default:
			Logger.logDiagInfoEx(label, "unknown response code during captcha polling ", respCode);
			notifyCaptchaFailure(17001);
		}
	}

	@Override
	public void onTimeout() {
		// The superclass handles the timeout first; only then is the failure reported with
		// CAPTCHA_TIMEOUT.
		super.onTimeout();
		Logger.e(label, "captcha was not solved in time");
		notifyCaptchaFailure(CAPTCHA_TIMEOUT);
	}
}
