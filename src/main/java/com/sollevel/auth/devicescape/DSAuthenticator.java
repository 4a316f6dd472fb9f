/*
 * Singleton authenticator that, for a DSLoginRequest, takes the captured page's URL and body and
 * runs DevicescapeManager.login on a BackgroundTask thread, records the code as the leaf
 * dsResponseCode and broadcasts it. The retry flag and the diagnostics node are copied before the
 * thread starts, so later setter calls do not affect a running login. Logoff likewise runs
 * DevicescapeManager.logoff on its own thread and broadcasts its code.
 */
package com.sollevel.auth.devicescape;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.DSLoginRequest;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.Logger;

/**
 * Logs in to hotspots through the Devicescape service (DevicescapeManager), on a thread of its
 * own, and broadcasts the service's code as a DSAuthNotification. With retry enabled, a failed
 * login (100) is tried once more. A logoff reports 20.
 */
public class DSAuthenticator extends Authenticator
{
	private static final String TAG = "OM.DSAuthenticator";

	private static DSAuthenticator instance;

	/**
	 * Created on first use under the class lock, so concurrent first calls share one instance; the
	 * first caller's context is the one kept.
	 */
	public static synchronized DSAuthenticator getInstance(Context context)
	{
		if (instance == null) {
			instance = new DSAuthenticator(context);
		}
		return instance;
	}

	private DSAuthenticator(Context context)
	{
		super(context);
	}

	@Override
	public void login(LoginRequest request)
	{
		// A request of any other type gets code 18101 at once, on the caller's thread, with no
		// background work.
		if (!(request instanceof DSLoginRequest)) {
			Logger.e(TAG, "unexpected login request ", request);
			notify(new DSAuthNotification(18101));
			return;
		}
		final DSLoginRequest dsRequest = (DSLoginRequest) request;
		final boolean retry = authRetryEnabled;
		final Accumulator acc = getAttemptAccumulator("DS");
		new BackgroundTask(new Runnable() {
			@Override
			public void run()
			{
				HttpResponse page = dsRequest.getAmIOnResponse();
				// A null response passes a null URL and body to the manager.
				String pageUrl = page != null ? page.getURL() : null;
				String pageBody = page != null ? page.getResponseBody() : null;
				DevicescapeManager manager = new DevicescapeManager(context);
				int code = manager.login(pageUrl, pageBody);
				// Only LOGIN_FAILED is retried, and only once with the same page; any other code
				// goes out as returned.
				if (code == DevicescapeManager.LOGIN_FAILED && retry) {
					Logger.i(TAG, "Devicescape login failed, retrying once");
					code = manager.login(pageUrl, pageBody);
				}
				Logger.i(TAG, "Devicescape login result: ", code, " (after am-i-on: ", dsRequest.isLoginAfterAmIon(), ")");
				acc.addLeafAccumulator(new LeafAccumulator("dsResponseCode", String.valueOf(code)));
				DSAuthenticator.this.notify(new DSAuthNotification(code));
			}
		}, "DSLogin").start();
	}

	@Override
	public void logoff(String logoffUrl)
	{
		new BackgroundTask(new Runnable() {
			@Override
			public void run()
			{
				int code = new DevicescapeManager(context).logoff();
				Logger.i(TAG, "Devicescape logoff result: ", code);
				DSAuthenticator.this.notify(new DSAuthNotification(code));
			}
		}, "DSLogoff").start();
	}
}
