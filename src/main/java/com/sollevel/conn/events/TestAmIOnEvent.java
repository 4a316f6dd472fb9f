/*
 * Wraps the check URLs, mode and network in an AmIOnUrlListEvent with its flag false.
 * NetworkAccessSuspendedEvent builds an identical payload, so only the event name separates
 * running the check from waiting.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.state.AmIOnUrlListEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

import java.util.List;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Starts the internet (am-i-on) check of the network with the given check URLs.
 */
public class TestAmIOnEvent extends StateMachineEvent
{
	public TestAmIOnEvent(List<AmIOnEntry> amIOnUrlList, ConnectionMode mode, WlanNetwork network)
	{
		super("TestAmIOnEvent");
		payload = new AmIOnUrlListEvent(amIOnUrlList, mode, network, false);
	}
}
