/*
 * Wraps the mode and the mobile data connection info in an MdsModeConnection payload.
 * MdsDisconnectedEvent carries the same payload type under another name.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.mds.mode.MdsModeConnection;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The mobile data link is the active connection.
 */
public class MdsConnectedEvent extends StateMachineEvent
{
	public MdsConnectedEvent(ConnectionMode mode, MdsConnectionInfo info)
	{
		super("MdsConnectedEvent");
		payload = new MdsModeConnection(mode, info);
	}
}
