/*
 * Connection event pairing a connection mode and network with the credentials to use for it; all
 * three are fixed at construction.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionMode;

public class CredentialsEvent extends ConnectionEvent 
{
	private final ConnectionCredentials credentials;

	public CredentialsEvent(ConnectionMode plugin, MdsConnection networkId, ConnectionCredentials credentials)
	{
		super(plugin, networkId);
		this.credentials = credentials;
	}

	public ConnectionCredentials getCredentials()
	{
		return credentials;
	}
}
