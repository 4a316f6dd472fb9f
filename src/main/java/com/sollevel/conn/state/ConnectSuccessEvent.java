/*
 * All values are final and set once in the constructor; the reason arrives as the parameter named
 * function and is stored as connectSuccessReason.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.types.ConnectionMode;

/**
 * Carries the status code, reason and an optional extra object of a successful connection
 */
public class ConnectSuccessEvent extends ConnectionEvent
{

	/**
	 * Integer status code exactly as the caller passed it; no range is checked here.
	 */
	protected final int connectionStatusCode;
	protected final AuthMethod authMethod;
	protected final ConnectSuccessReason connectSuccessReason;
	/**
	 * Typed as Object, so readers of getExtra must cast it to whatever the sender stored; it may
	 * be null.
	 */
	private final Object extra;
	
	
	
	public ConnectSuccessEvent(int connectionStatusCode, ConnectionMode plugin, AuthMethod authMethod,
			WlanNetwork networkId, ConnectSuccessReason function, Object extra)
	{
		super(plugin, networkId);
		this.connectionStatusCode = connectionStatusCode;
		this.authMethod = authMethod;
		this.connectSuccessReason = function;
		this.extra = extra;
	}
	public ConnectSuccessReason getConnectSuccessReason()
	{
		return connectSuccessReason;
	}	
	public int getConnectionStatusCode()
	{
		return connectionStatusCode;
	}
	public Object getExtra()
	{
		return extra;
	}

}
