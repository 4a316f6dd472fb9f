/*
 * Every value of this event is set in the constructor and has no setter, so it cannot change after
 * creation.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionMode;

/**
 * Carries the authentication method to use for a network
 */
public class AuthMethodEvent extends ConnectionEvent
{
		
	/**
	 * Protected, so subclasses can read it without the getter.
	 */
	protected final AuthMethod authenticationMethod;
	
	public AuthMethodEvent(AuthMethod authenticationMethod, ConnectionMode plugin, WlanNetwork networkId)
	{
		super(plugin, networkId);
		this.authenticationMethod = authenticationMethod;
	}

	public AuthMethod getAuthenticationMethod()
	{
		return authenticationMethod;
	}
}
