/*
 * Set on LookupState by FhisStateMachine.startLookup before the machine starts; both values are
 * stored exactly as given.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.statemachine.Payload;

/**
 * The network the FHIS lookup runs for.
 */
public class LookupPayload extends Payload
{
	private final String mSsid;
	private final String mBssid;

	public LookupPayload(String ssid, String bssid)
	{
		this.mSsid = ssid;
		this.mBssid = bssid;
	}

	public String getmSsid()
	{
		return mSsid;
	}

	public String getmBssid()
	{
		return mBssid;
	}
}
