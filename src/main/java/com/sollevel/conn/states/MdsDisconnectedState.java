/*
 * Reacts to entering the MDS disconnected state by broadcasting DISCONNECTED with the connection
 * info held in the MDS mode payload. It then posts a DisconnectDoneEvent built from the payload's
 * connection mode and that info.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.mds.MdsConnectionInfo;
import com.sollevel.conn.mds.mode.MdsModeConnection;
import com.sollevel.types.ConnectionEventType;

public class MdsDisconnectedState extends ConnectionState
{
	public MdsDisconnectedState(ConnectionManager connMgr)
	{
		super("MdsDisconnectedState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();

		MdsModeConnection mdsMode = (MdsModeConnection)getPayload();
		// Stays null when there is no payload, so the broadcast then gets a null network.
		MdsConnectionInfo mdsInfo = null;

		//Get the mds connection info from payload
		if (mdsMode != null) {
			mdsInfo = (MdsConnectionInfo) mdsMode.getNetwork();
		}

		broadcastConnectionEvent(ConnectionEventType.DISCONNECTED, mdsInfo);

		// The connection mode is read from the payload itself, not from the connection info.
		DisconnectDoneEvent disconnectedEvent = new DisconnectDoneEvent(mdsMode.getConnectionMode(), mdsInfo);

		super.postEvent(disconnectedEvent);

	}
}
