/*
 * Immutable payload for the login step. It carries the probed network and method, plus both the
 * raw am-i-on HTTP response and the result read from it, so the login state has the reply and its
 * meaning side by side.
 */
package com.sollevel.themis.probe.payload;

import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.Payload;
import com.sollevel.types.AuthMethod;

/**
 * The probe login: the network, its auth method, and the am-i-on response and result it starts
 * from.
 */
public class LoginPayload extends Payload
{
	private final WlanNetwork probingNetwork;
	private final AuthMethod authMethod;
	/**
	 * The raw reply to the am-i-on request, kept next to the evaluated result below.
	 */
	private final HttpResponse amIOnResponse;
	private final ConfigHttpEvent amIOnResult;

	public LoginPayload(WlanNetwork probingNetwork, AuthMethod authMethod, HttpResponse amIOnResponse,
			ConfigHttpEvent amIOnResult)
	{
		this.probingNetwork = probingNetwork;
		this.authMethod = authMethod;
		this.amIOnResponse = amIOnResponse;
		this.amIOnResult = amIOnResult;
	}

	public WlanNetwork getProbingNetwork()
	{
		return probingNetwork;
	}

	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}

	public HttpResponse getAmIOnResponse()
	{
		return amIOnResponse;
	}

	public ConfigHttpEvent getAmIOnResult()
	{
		return amIOnResult;
	}
}
