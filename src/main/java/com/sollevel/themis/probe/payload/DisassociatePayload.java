/*
 * Immutable result of a probe: the network, its auth method, the session id and the success flag
 * are fixed in the constructor and read back only through getters.
 */
package com.sollevel.themis.probe.payload;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.Payload;
import com.sollevel.types.AuthMethod;

/**
 * How a probe ended: setNetState tells whether its login succeeded.
 */
public class DisassociatePayload extends Payload
{
	private final WlanNetwork probingNetwork;
	private final AuthMethod authMethod;
	private final boolean setNetState;
	/**
	 * The id of the probe login session this result belongs to, kept as a string.
	 */
	private final String sessionId;

	public DisassociatePayload(WlanNetwork probingNetwork, AuthMethod authMethod, boolean setNetState, String sessionId)
	{
		this.probingNetwork = probingNetwork;
		this.authMethod = authMethod;
		this.setNetState = setNetState;
		this.sessionId = sessionId;
	}

	public WlanNetwork getProbingNetwork()
	{
		return probingNetwork;
	}

	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}

	public boolean getSetNetState()
	{
		return setNetState;
	}

	public String getSessionId()
	{
		return sessionId;
	}
}
