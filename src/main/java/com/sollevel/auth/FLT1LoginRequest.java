/*
 * Immutable holder of the two InflightUrl values an FLT1 login needs, the activation URL first and
 * the authentication check second, each set once in the constructor and returned as is.
 */
package com.sollevel.auth;

import com.sollevel.config.InflightUrl;

/**
 * An in-flight (FLT1) login: the URL that activates the device with the credentials and the one
 * that tells whether the device is authenticated.
 */
public class FLT1LoginRequest extends LoginRequest
{
	private final InflightUrl activateUrl;
	private final InflightUrl authCheckUrl;

	public FLT1LoginRequest(InflightUrl activateUrl, InflightUrl authCheckUrl)
	{
		this.activateUrl = activateUrl;
		this.authCheckUrl = authCheckUrl;
	}

	public InflightUrl getActivateUrl()
	{
		return activateUrl;
	}

	public InflightUrl getAuthCheckUrl()
	{
		return authCheckUrl;
	}
}
