/*
 * Fetches a captcha polling URL with HTTP GET, passes 200 and 302 replies to the subclass's
 * processHttpResponse, and reports every other outcome as a CaptchaFailureEvt. Entering the state
 * clears both counters and polls the payload's URL. Subclasses may call continuePolling again with
 * a follow-up URL. Each request that is issued raises pollCount, which subclasses read through
 * getCaptchaPollCount.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.HttpDefaults;
import com.sollevel.util.StringUtils;

public abstract class CaptchaPollState extends GisState {
	// captcha information are retrieved via the polling url
	// this counts the number of times polling has been done	
	protected int pollCount;
	/**
	 * Reset on entry and recorded with each poll URL; nothing here increments it, so any counting
	 * is left to subclasses.
	 */
	protected int redirectCount = 0;

	public CaptchaPollState(String stateName, StateMachine parent) {
		super(stateName, parent);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		pollCount = 0;
		redirectCount = 0;
		// The payload must be a CaptchaPollPayload: a null payload passes the cast and is reported
		// by startPolling as failure 17001, while any other type throws ClassCastException here.
		startPolling((CaptchaPollPayload)super.getPayload());
	}	

	
	/*
	 * Starts polling for captcha result.
	 * If payload is null, notify CaptchaFailureEvt
	 */
	protected void startPolling(CaptchaPollPayload payload) {		
		if (payload == null ) {
			Logger.e(label, "Failure, null information during captcha polling.");
			notifyCaptchaFailure(17001);
			return;
		}
		continuePolling(payload.getPollURL());		
	}


	/*
	 * Polls the captcha URL; a null or empty URL notifies CaptchaFailureEvt
	 */
	protected void continuePolling(String pollingUrl) {
		if (StringUtils.isNullOrEmpty(pollingUrl)) {
			Logger.logDiagInfoEx(label, "Error!!! No captcha polling url");
			notifyCaptchaFailure(17303);
			return;			
		}
		
		Logger.logDiagInfoEx(label, "Captcha polling url: ", pollingUrl);
		super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
		super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("CapthcaPollURL", pollingUrl));
		HttpClient httpClient = new HttpClientFactory().getApacheInstance(HttpDefaults.defaultConfig);		
		
		
		httpClient.sendHttpRequest(pollingUrl, HttpClient.METHOD_GET, null, new HttpCallback() {
			@Override
			public void onError(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.e(label, String.format("Captcha polling error: URL=%s HttpStatusCode=%d", pollingUrl, httpCode));
				addErrorTrace(String.valueOf(httpCode), response.getThrowable().getMessage());
				
				switch (httpCode)
				{
				// Error code -4 gets its own failure code, 23420, and every other error code
				// becomes 19103.
				case -4:
					notifyCaptchaFailure(23420);
					break;
				default:
					notifyCaptchaFailure(19103);
				}				
			}
			@Override
			public void onSuccess(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.i(label, "HTTP code returned(captcha polling): ",httpCode);
				switch (httpCode) {
				case 200:
				case 302:
					processHttpResponse(response);
					break;
				default:
					Logger.e(label, String.format("GIS failure: HTTP code = %d", httpCode));
					addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
					
					// Negative codes on the success path are reported as 19103, as transport
					// errors are, and any other unexpected status as 17001.
					if (httpCode < 0) {
						notifyCaptchaFailure(19103);
					}
					else {
						notifyCaptchaFailure(17001);
					}
				}				
			}
		});

		// Counted only after a request is handed to the client, so a URL rejected as null or empty
		// is never counted.
		pollCount++;
		Logger.i(label, String.format("Captcha polling URL=%s PollCount=%d", pollingUrl, pollCount));	
	}

	protected final int getCaptchaPollCount() {
		return pollCount;
	}

		
	protected abstract void processHttpResponse(HttpResponse response);

	/**
	 * Records the code with connection status 0, then posts the event carrying this state's
	 * accumulator so the collected trace travels with it.
	 */
	protected void notifyCaptchaFailure(int sqmCode) {
		addAuthenticationResult(sqmCode, "0");
		
		CaptchaFailureEvt failEvt = new CaptchaFailureEvt(sqmCode);
		failEvt.setAccumulator(accumulator);
		super.postEvent(failEvt);
	}
	
	
}
