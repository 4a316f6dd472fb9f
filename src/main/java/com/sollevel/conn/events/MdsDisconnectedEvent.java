/*
 * Carries the mode and the mobile data connection info in an MdsModeConnection payload. This is
 * the same shape MdsConnectedEvent uses, so only the event name tells the two apart.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.mds.mode.MdsModeConnection;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The mobile data link is no longer the active connection.
 */
public class MdsDisconnectedEvent extends StateMachineEvent
{
	public MdsDisconnectedEvent(ConnectionMode mode, MdsConnectionInfo info)
	{
		super("MdsDisconnectedEvent");
		payload = new MdsModeConnection(mode, info);
	}
}
