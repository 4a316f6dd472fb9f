/*
 * Builds the same AmIOnUrlListEvent payload as TestAmIOnEvent: the check URLs, mode, network and a
 * false flag. The suspended check therefore keeps exactly the URL list it would otherwise have run
 * with.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.AmIOnUrlListEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

import java.util.List;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Network requests are deferred or suspended; the internet check waits with its check URLs.
 */
public class NetworkAccessSuspendedEvent extends StateMachineEvent
{
	public NetworkAccessSuspendedEvent(List<AmIOnEntry> amIOnUrlList, ConnectionMode mode, WlanNetwork network)
	{
		super("NetworkAccessSuspendedEvent");
		payload = new AmIOnUrlListEvent(amIOnUrlList, mode, network, false);
	}
}
