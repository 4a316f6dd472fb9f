/*
 * Runs each login as a short sequence of blocking requests on a background thread: an optional
 * auth check, the activation post, then a confirming check. The credentials and the timeout are
 * read once, when login is called. The outcome is reported through notify, also for a request of
 * the wrong type.
 */
package com.sollevel.auth.flt1;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.FLT1LoginRequest;
import com.sollevel.auth.LoginRequest;
import com.sollevel.config.InflightUrl;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.HttpDefaults;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.net.URLEncoder;

/**
 * Logs in to in-flight (FLT1) portals, on a thread of its own. The auth-check URL answers 200 when
 * the device is authenticated: then the result is 26000 at once. Otherwise the credentials are
 * posted as a form (username, password) to the activate-device URL: 200 or 204 gives 26050 (a
 * following auth check must then answer 200), 401 or 403 gives 26005 (credentials rejected), a
 * timeout 26102, anything else 26010. The result is broadcast as an FLT1AuthNotification. In-flight
 * portals have no logoff.
 */
public class FLT1Authenticator extends Authenticator
{
	private static final String TAG = "OM.FLT1Authenticator";
	/**
	 * Seconds each request may take, unless setAuthTimeout says else.
	 */
	static final int DEFAULT_TIMEOUT = 30;

	private static FLT1Authenticator instance;

	/**
	 * Builds the instance on the first call and shares it after that; synchronized so that two
	 * first calls cannot build two.
	 */
	public static synchronized FLT1Authenticator getInstance(Context context)
	{
		if (instance == null) {
			instance = new FLT1Authenticator(context);
		}
		return instance;
	}

	private FLT1Authenticator(Context context)
	{
		super(context);
	}

	@Override
	public void login(LoginRequest request)
	{
		if (!(request instanceof FLT1LoginRequest)) {
			Logger.e(TAG, "unexpected login request ", request);
			// A wrong request type is reported at once, on the caller's thread, as 26010.
			notify(new FLT1AuthNotification(26010));
			return;
		}
		final FLT1LoginRequest flt1Request = (FLT1LoginRequest) request;
		// Copied to finals before the thread starts, so a change to the user, password or timeout
		// during a running login does not affect it.
		final String user = userName;
		final String pwd = password;
		// Zero or a negative timeout falls back to DEFAULT_TIMEOUT; for example, authTimeout 0
		// gives 30 seconds per request.
		final int timeout = authTimeout > 0 ? authTimeout : DEFAULT_TIMEOUT;
		final Accumulator acc = getAttemptAccumulator("FLT1");
		new BackgroundTask(new Runnable() {
			@Override
			public void run()
			{
				int code = authenticate(flt1Request, user, pwd, timeout, acc);
				Logger.i(TAG, "FLT1 login result: ", code);
				// Qualified with FLT1Authenticator.this because a plain notify inside the Runnable
				// would resolve to the Object method of the anonymous class.
				FLT1Authenticator.this.notify(new FLT1AuthNotification(code));
			}
		}, "FLT1Login").start();
	}

	@Override
	public void logoff(String logoffUrl)
	{
		Logger.i(TAG, "FLT1 has no logoff");
	}

	private int authenticate(FLT1LoginRequest request, String user, String pwd, int timeout, Accumulator acc)
	{
		String checkUrl = getUrl(request.getAuthCheckUrl());
		// With no check URL the pre-check is skipped. Any answer but 200, a failed request
		// included, goes on to activation.
		if (checkUrl != null && send(checkUrl, HttpClient.METHOD_GET, null, timeout) == 200) {
			Logger.i(TAG, "device is already authenticated");
			return 26000;
		}

		String activateUrl = getUrl(request.getActivateUrl());
		if (activateUrl == null) {
			Logger.e(TAG, "no activate device URL");
			return 26010;
		}
		// Only the activation is recorded in the accumulator; the auth checks leave no trace
		// there.
		acc.addLeafAccumulator(new LeafAccumulator("LoginURL", activateUrl));
		// The credentials go in a form-encoded body; for example, user "a b" is sent as
		// username=a+b.
		String postData = "username=" + URLEncoder.encode(StringUtils.null2Empty(user)) + "&password="
				+ URLEncoder.encode(StringUtils.null2Empty(pwd));
		int httpCode = send(activateUrl, HttpClient.METHOD_POST, postData, timeout);
		acc.addLeafAccumulator(new LeafAccumulator("ActivateResponseCode", String.valueOf(httpCode)));
		switch (httpCode) {
		case 200:
		case 204:
			// When a check URL exists, activation alone is not trusted: 204 followed by a check
			// answering 302 gives 26010. Without a check URL, 200 or 204 gives 26050 directly.
			if (checkUrl != null && send(checkUrl, HttpClient.METHOD_GET, null, timeout) != 200) {
				Logger.e(TAG, "device activated, but the auth check still fails");
				return 26010;
			}
			return 26050;
		case 401:
		case 403:
			return 26005;
		// Only a timeout gets its own code. Other failed requests, and any other status such as
		// 500, fall to 26010.
		case HttpResponse.ERROR_TIMEOUT:
			return 26102;
		default:
			return 26010;
		}
	}

	/**
	 * Sends one request on this thread.
	 *
	 * @return the HTTP status, or the negative code of a request that got no answer
	 */
	private int send(String url, int method, String body, int timeout)
	{
		HttpClient client = new HttpClientFactory().getApacheInstance(HttpDefaults.defaultConfig, tlsProtocols);
		// The callback writes the code into this one-element array, which is read once
		// sendHttpRequest returns. If neither callback has run by then, 0 is returned.
		final int[] result = new int[1];
		client.sendHttpRequest(url, method, body, new HttpCallback() {
			@Override
			public void onSuccess(HttpResponse response)
			{
				result[0] = response.getResponseCode();
			}

			@Override
			public void onError(HttpResponse response)
			{
				Logger.e(TAG, "request to ", url, " failed: ", response.getThrowable());
				result[0] = response.getResponseCode();
			}
		}, true, timeout);
		Logger.i(TAG, url, " answered ", result[0]);
		return result[0];
	}

	private static String getUrl(InflightUrl inflightUrl)
	{
		// A missing URL object and an empty URL both give null, which skips the check or fails the
		// login.
		return (inflightUrl == null || StringUtils.isNullOrEmpty(inflightUrl.getUrl())) ? null : inflightUrl.getUrl();
	}
}
