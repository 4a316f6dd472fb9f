/*
 * Chooses the service check for a network: only FLT1 access with a URL map entry named
 * serviceStatus gets one, built around that entry's URL and the context.
 */
package com.sollevel.conn.util;

import android.content.Context;

import com.sollevel.config.InflightUrl;
import com.sollevel.config.InflightUrlMap;
import com.sollevel.types.AuthMethod;

/**
 * Makes the in-flight service check for an access type. Only FLT1 (in-flight) networks have one.
 */
public class InflightServiceFactory
{
	private InflightServiceFactory()
	{
	}

	/**
	 * @return the check for this access type, or null when the access type has none or the URL
	 *         map names no status URL
	 */
	public static InflightService createInflightServiceInstance(AuthMethod accessType, InflightUrlMap urlMap, Context context)
	{
		// Example: FLT1 with a map lacking serviceStatus gives null, and GIS gives null without
		// looking at the map at all.
		InflightUrl statusUrl = (accessType == AuthMethod.FLT1 && urlMap != null) ? urlMap.getUrl(FLT1InflightService.SERVICE_STATUS_URL) : null;
		return (statusUrl == null) ? null : new FLT1InflightService(statusUrl.getUrl(), context);
	}
}
