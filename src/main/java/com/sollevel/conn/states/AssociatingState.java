/*
 * Runs the join phase. onEnter announces CONNECTING for the payload's network, and the connection
 * manager calls onObtainingIp once the link is up. onTimeout turns an unfinished join into a
 * failure: it records the status, broadcasts ASSOCIATION_FAILED and posts a WifiDisconnectingEvent
 * that moves the machine on.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.conn.wlan.connect.WifiConnectPayload;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.util.Logger;

/**
 * The device is joining a Wi-Fi network. It broadcasts CONNECTING on entry and OBTAINING_IP when
 * the link is up and DHCP runs; the connection manager moves on when the network has an address.
 * When the state times out the join failed (ASSOCIATION_FAILED, code 19001) and the network is
 * left.
 */
public class AssociatingState extends ConnectionState
{
	public AssociatingState(ConnectionManager connMgr)
	{
		super("AssociatingState", connMgr);
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		WifiConnectPayload payload = (WifiConnectPayload) getPayload();
		if (payload == null)
		{
			Logger.e(tag, "received null payload in AssociatingState");
			// Without a payload there is no network to report, so nothing is broadcast on entry.
			return;
		}
		broadcastConnectionEvent(ConnectionEventType.CONNECTING, payload.getWifiNetwork());
	}

	/**
	 * Called by the connection manager when the link is up and the device asks for an address.
	 */
	public void onObtainingIp()
	{
		WifiConnectPayload payload = (WifiConnectPayload) getPayload();
		if (payload != null)
		{
			broadcastConnectionEvent(ConnectionEventType.OBTAINING_IP, payload.getWifiNetwork());
		}
	}

	@Override
	public void onTimeout()
	{
		super.onTimeout();
		// The timeout is handled on the connection manager's thread. The isActive check drops it
		// when the machine has already left this state before the runnable runs, for example
		// because the address arrived just as the timer fired.
		execute(new Runnable() {
			@Override
			public void run()
			{
				if (!isActive())
				{
					return;
				}
				WifiConnectPayload payload = (WifiConnectPayload) getPayload();
				WlanNetwork network = payload.getWifiNetwork();
				Logger.e(tag, "association timed out for ", network);
				// The failure status goes into the accumulator before the broadcast, so the
				// accumulator sent with ASSOCIATION_FAILED already holds it. The same accumulator
				// then travels with the WifiDisconnectingEvent, so the disconnect keeps adding to
				// this attempt's record.
				setConnectionStatus(0, 19001);
				broadcastConnectionEvent(ConnectionEventType.ASSOCIATION_FAILED, network, 19001);
				WifiDisconnectingEvent event = new WifiDisconnectingEvent(payload.getConnectionMode(), network);
				event.setAccumulator(accumulator);
				postEvent(event);
			}
		});
	}
}
