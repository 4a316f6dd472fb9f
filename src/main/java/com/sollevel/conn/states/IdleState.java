package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.util.ConnectionIdleHandler;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.util.Logger;

/**
 * This class handles Idle state.
 */
public class IdleState extends ConnectionState
{

    public IdleState(ConnectionManager connMgr)
    {
        super("IdleState", connMgr);
    }

    @Override
    public void onEnter()
    {
        // callback to state machine to enter this state
        super.onEnter();

        // reset the log transaction and invoke onIdleState when the connection manager goes idle
        Logger.resetTransactionId();
        // The transaction id is reset before the idle handler runs, so its work is not logged
        // under the previous connection.
        ConnectionIdleHandler.getInstance(context).onIdleState();

        
        // check if we have a pending connection, or if we have notified the cui of MDMode
        ConnectionManager connMgr = ConnectionManager.getInstance(context);
        // Short-circuit order: the MDS check runs only if no pending connection was started. Probe
        // eligibility is broadcast only when neither applies.
        if (!connMgr.initiatePendingConnection() && !connMgr.checkAndNotifyMDSConnection())
        {
            // if we didn't start a pending connection, tell the probe eligible manager we are idle
            EventBus.getInstance().broadcast(new OMProbeEligibleEvent(true));
        }
    }

    @Override
    public void onExit()
    {
        // Always broadcasts false, pairing with the true that onEnter may broadcast.
        super.onExit();
        // tell the probe eligible manager we are no longer idle
        EventBus.getInstance().broadcast(new OMProbeEligibleEvent(false));
    }
}
