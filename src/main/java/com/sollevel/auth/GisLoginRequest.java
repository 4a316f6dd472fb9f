/*
 * Immutable holder of everything a GIS login starts from: the captured am-i-on response, the
 * response text an online device gets, the request's own credentials and the am-i-on list. Each
 * field is set once in the constructor and returned by its getter unchanged, and the list is
 * handed out as the same object rather than a copy.
 */
package com.sollevel.auth;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * A GIS (GC, CG) login: the am-i-on response that found the gateway is where the lookup starts.
 */
public class GisLoginRequest extends LoginRequest
{
	private final HttpResponse amIOnResponse;
	private final String configResponse;
	private final String userName;
	private final String password;
	private final ArrayList<AmIOnEntry> amIOnList;

	/**
	 * @param amIOnResponse the response to the am-i-on request, or null to start from the am-i-on URL
	 * @param configResponse the response an am-i-on URL gives when the device is online
	 */
	public GisLoginRequest(HttpResponse amIOnResponse, String configResponse, String userName, String password,
			ArrayList<AmIOnEntry> amIOnList)
	{
		this.amIOnResponse = amIOnResponse;
		this.configResponse = configResponse;
		this.userName = userName;
		this.password = password;
		this.amIOnList = amIOnList;
	}

	public HttpResponse getAmIOnResponse()
	{
		return amIOnResponse;
	}

	public String getConfigResponse()
	{
		return configResponse;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	public ArrayList<AmIOnEntry> getAmIOnList()
	{
		return amIOnList;
	}
}
