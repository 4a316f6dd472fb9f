/*
 * Wraps the failure reason, mode and network in an AssociationFailureEvent payload. The reason
 * passes through unchanged and is the only value telling which failure happened.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.AssociationFailureEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.AssociationFailureReason;
import com.sollevel.types.ConnectionMode;

/**
 * Joining the Wi-Fi network failed (EAP authentication or certificate, or no IP address).
 */
public class WifiAssociationFailedEvent extends StateMachineEvent
{
	public WifiAssociationFailedEvent(AssociationFailureReason reason, ConnectionMode mode, WlanNetwork network)
	{
		super("WifiAssociationFailedEvent");
		payload = new AssociationFailureEvent(reason, mode, network);
	}
}
