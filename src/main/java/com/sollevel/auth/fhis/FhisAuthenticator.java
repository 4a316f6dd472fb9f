/*
 * Singleton that turns an FhisLoginRequest into a new FhisStateMachine. It passes the request's
 * am-i-on list or the configured one, the first of its URLs as the lookup start, and the attempt's
 * diagnostics node, then starts the lookup with the network's SSID and BSSID. login returns once
 * the lookup is started, and logoff only logs.
 */
package com.sollevel.auth.fhis;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.FhisLoginRequest;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.config.ConfigManager;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Logger;

import java.util.ArrayList;

/**
 * Logs in to FHIS hotspots: each login runs a new FhisStateMachine, which broadcasts the
 * FHISAuthNotification. The lookup starts from the first am-i-on URL. FHIS has no logoff.
 */
public class FhisAuthenticator extends Authenticator
{
	private static final String TAG = "OM.FhisAuthenticator";

	private static FhisAuthenticator instance;

	public static synchronized FhisAuthenticator getInstance(Context context)
	{
		if (instance == null) {
			instance = new FhisAuthenticator(context);
		}
		return instance;
	}

	private FhisAuthenticator(Context context)
	{
		super(context);
	}

	@Override
	public void login(LoginRequest request)
	{
		if (!(request instanceof FhisLoginRequest)) {
			Logger.e(TAG, "unexpected login request ", request);
			// Any other request type gets code 17001 at once, without a state machine.
			notify(new FHISAuthNotification(17001));
			return;
		}
		FhisLoginRequest fhisRequest = (FhisLoginRequest) request;
		FhisLoginData loginData = fhisRequest.getLoginData();
		ArrayList<AmIOnEntry> amIOnList = fhisRequest.getAmIOnList();
		// The configured list is used when the request brings none; getStartUrl falls back to the
		// single configured URL if that list is empty too.
		if (amIOnList == null || amIOnList.isEmpty()) {
			amIOnList = ConfigManager.getInstance(context).getAmIOnList();
		}
		String lookUpUrl = getStartUrl(amIOnList);

		Accumulator acc = getAttemptAccumulator("FHIS");
		FhisStateMachine machine = new FhisStateMachine(context, acc, amIOnList, loginData.getFhisData(), lookUpUrl);
		Logger.i(TAG, "starting FHIS login for ", loginData.getSsid(), " from ", lookUpUrl);
		machine.startLookup(loginData.getSsid(), loginData.getBssid());
	}

	@Override
	public void logoff(String logoffUrl)
	{
		Logger.i(TAG, "FHIS has no logoff");
	}
}
