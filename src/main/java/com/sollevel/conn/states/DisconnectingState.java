/*
 * Leaves a network in two halves. onEnter reports any join failure and asks the manager to
 * disconnect. onDisconnected then finishes, reached by whichever comes first: the manager's
 * link-down call, the timeout, or a false return from disconnectWifi. The done flag lets the
 * finish run once per entry, so a link-down arriving after a timeout posts no second
 * DisconnectDoneEvent.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.state.AssociationFailureEvent;
import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AssociationFailureReason;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.util.Logger;

/**
 * Leaves the Wi-Fi network. A failed join is reported first (ASSOCIATION_FAILED, or
 * IP_CONFIG_FAILED when no address came, with the failure code). Then DISCONNECTING is broadcast
 * and the network is left; once the Wi-Fi link is down (or the state times out) DISCONNECTED is
 * broadcast and the machine goes idle.
 */
public class DisconnectingState extends ConnectionState
{
	/**
	 * Reset on every entry; set by the first onDisconnected call of that entry.
	 */
	private boolean done;

	public DisconnectingState(ConnectionManager connMgr)
	{
		super("DisconnectingState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		done = false;
		ConnectionEvent event = (ConnectionEvent) getPayload();
		WlanNetwork network = (event == null) ? null : (WlanNetwork) event.getNetwork();

		// instanceof is false for a null payload, so only a real AssociationFailureEvent adds a
		// failure report. For example, reason FAILED_TO_OBTAIN_IP with code c stores status 0 with
		// c, then broadcasts IP_CONFIG_FAILED with c.
		if (event instanceof AssociationFailureEvent)
		{
			AssociationFailureEvent failure = (AssociationFailureEvent) event;
			int failureCode = failure.getFailureCode();
			ConnectionEventType type = (failure.getAssociationFailureReason() == AssociationFailureReason.FAILED_TO_OBTAIN_IP)
					? ConnectionEventType.IP_CONFIG_FAILED : ConnectionEventType.ASSOCIATION_FAILED;
			setConnectionStatus(0, failureCode);
			broadcastConnectionEvent(type, network, failureCode);
		}

		broadcastConnectionEvent(ConnectionEventType.DISCONNECTING, network);
		// When disconnectWifi returns false, no link-down is waited for and the state finishes at
		// once.
		if (!connectionManager.disconnectWifi(network))
		{
			onDisconnected();
		}
	}

	/**
	 * Called by the connection manager, on its thread, when the Wi-Fi link went down.
	 */
	public void onWifiDisconnected()
	{
		// Outside this state the call is ignored, so a link-down reported later does not act on
		// another state.
		if (isActive())
		{
			onDisconnected();
		}
	}

	@Override
	public void onTimeout()
	{
		super.onTimeout();
		execute(new Runnable() {
			@Override
			public void run()
			{
				if (isActive())
				{
					Logger.i(tag, "disconnect timed out");
					onDisconnected();
				}
			}
		});
	}

	private void onDisconnected()
	{
		if (done)
		{
			return;
		}
		done = true;
		ConnectionEvent event = (ConnectionEvent) getPayload();
		WlanNetwork network = (event == null) ? null : (WlanNetwork) event.getNetwork();
		// The end time is recorded before DISCONNECTED is broadcast, so that event's accumulator
		// holds it. ConnectionIdleHandler.closeRecord keeps an existing DisconnectEndTimeMillis
		// instead of adding another.
		addLeafAccumulator(new LeafAccumulator("DisconnectEndTimeMillis", Long.toString(System.currentTimeMillis())));
		broadcastConnectionEvent(ConnectionEventType.DISCONNECTED, network);

		// A null payload gives a done event with no mode and no network.
		DisconnectDoneEvent doneEvent = new DisconnectDoneEvent((event == null) ? null : event.getConnectionMode(), network);
		doneEvent.setAccumulator(accumulator);
		postEvent(doneEvent);
	}
}
