/*
 * Immutable payload that starts a probe, holding only the network and auth method; LoginPayload
 * and DisassociatePayload hold the same two values plus what later steps add.
 */
package com.sollevel.themis.probe.payload;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.Payload;
import com.sollevel.types.AuthMethod;

/**
 * The network a probe runs its am-i-on request on, and the auth method it will log in with.
 */
public class StartAmiOnPayload extends Payload
{
	private final WlanNetwork probingNetwork;
	private final AuthMethod authMethod;

	public StartAmiOnPayload(WlanNetwork probingNetwork, AuthMethod authMethod)
	{
		this.probingNetwork = probingNetwork;
		this.authMethod = authMethod;
	}

	public WlanNetwork getProbingNetwork()
	{
		return probingNetwork;
	}

	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}
}
