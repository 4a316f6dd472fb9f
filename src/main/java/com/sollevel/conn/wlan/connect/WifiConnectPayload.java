/*
 * Wraps a connection event so the link states can get its network back typed as a WlanNetwork.
 */
package com.sollevel.conn.wlan.connect;

import com.sollevel.conn.state.ConnectionEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;

/**
 * Carries the Wi-Fi network being connected, and how the connection was started, into the link
 * states (associating, link local).
 */
public class WifiConnectPayload extends ConnectionEvent
{
	public WifiConnectPayload(ConnectionMode mode, WlanNetwork network)
	{
		super(mode, network);
	}

	public WlanNetwork getWifiNetwork()
	{
		// The cast holds because the only constructor takes a WlanNetwork and hands it to the
		// superclass's network field.
		return (WlanNetwork) network;
	}
}
