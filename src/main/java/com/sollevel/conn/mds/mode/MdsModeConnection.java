/*
 * Event carrying a connection mode and the MdsConnectionInfo snapshot, passed straight to
 * ConnectionEvent.
 */
package com.sollevel.conn.mds.mode;

import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.types.ConnectionMode;

public class MdsModeConnection extends ConnectionEvent
{
	public MdsModeConnection(ConnectionMode mode, MdsConnectionInfo mdsConnectionInfo)
	{
		super(mode, mdsConnectionInfo);
	}

}
