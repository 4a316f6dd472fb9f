/*
 * Immutable start data for the gateway lookup. All five values are fixed in the constructor and
 * returned as stored, the TLS array included. The caller picks the starting point by passing
 * either an already fetched response or null; with null, the lookup requests startUrl.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.Payload;

/**
 * Where the GIS lookup starts: a response already fetched (the am-i-on response), or else the
 * start URL; the response an online am-i-on request gives; and the TLS and https settings.
 */
public class GisLookupPayload extends Payload
{
	private final String startUrl;
	private final HttpResponse httpResponse;
	private final String amIOnResponse;
	private final String[] tlsProtocols;
	private final boolean allowedInSecureLogin;

	public GisLookupPayload(String startUrl, HttpResponse httpResponse, String amIOnResponse, String[] tlsProtocols,
			boolean allowedInSecureLogin)
	{
		this.startUrl = startUrl;
		this.httpResponse = httpResponse;
		this.amIOnResponse = amIOnResponse;
		this.tlsProtocols = tlsProtocols;
		this.allowedInSecureLogin = allowedInSecureLogin;
	}

	public String getStartUrl()
	{
		return startUrl;
	}

	/**
	 * The response to start from, or null to request the start URL.
	 */
	public HttpResponse getHttpResonseData()
	{
		return httpResponse;
	}

	public String getAmIOnresponse()
	{
		return amIOnResponse;
	}

	public String[] getTLSProtocols()
	{
		return tlsProtocols;
	}

	public boolean getAllowedInSecureLogin()
	{
		return allowedInSecureLogin;
	}
}
