/*
 * Holds a connection type that is set once at construction and read through getConnectionType.
 * Subclasses may read the protected final field directly; there is no setter.
 */
package com.sollevel.conn;

import com.sollevel.types.ConnectionType;

/**
 * Base of every connection the connection manager reports: a Wi-Fi network (WlanNetwork) or the
 * mobile data link (MdsConnectionInfo). Connection events and their listeners carry it.
 */
public class MdsConnection
{
	protected final ConnectionType connectionType;

	public MdsConnection(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	public ConnectionType getConnectionType()
	{
		return connectionType;
	}
}
