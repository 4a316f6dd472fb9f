/*
 * An immutable holder for a logoff request. The URL and TLS protocols are stored as given, with no
 * null check, and the protocol array is returned without a copy.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

/**
 * The logoff URL a GIS login handed out, with the TLS protocols to use.
 */
public class GisLogoutPayload extends Payload
{
	private final String logoutUrl;
	private final String[] tlsProtocols;

	public GisLogoutPayload(String logoutUrl, String[] tlsProtocols)
	{
		this.logoutUrl = logoutUrl;
		this.tlsProtocols = tlsProtocols;
	}

	public String getLogoutUrl()
	{
		return logoutUrl;
	}

	public String[] getTLSProtocols()
	{
		return tlsProtocols;
	}
}
