/*
 * All values are final and set in the constructor; the reason arrives as the parameter named
 * function.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.types.ConnectionMode;

/**
 * Carries a connection status code together with the authentication method
 */
public class ConnectionStatusEvent extends ConnectionEvent
{
	/**
	 * Status code exactly as the caller passed it; this class does not check its value.
	 */
	protected final int connectionStatus;
	/**
	 * Protected and without a getter here, so it is reachable only from subclasses and this
	 * package.
	 */
	protected final ConnectSuccessReason reason;
	protected final AuthMethod authMethod;	
	
	public ConnectionStatusEvent(int connectionStatus, ConnectionMode plugin, AuthMethod authMethod, WlanNetwork networkId, ConnectSuccessReason function)
	{
		super(plugin, networkId);
		this.connectionStatus = connectionStatus;
		this.authMethod = authMethod;
		this.reason = function;
	}
	
	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}

	public int getConnectionStatus()
	{
		return connectionStatus;
	}
}
