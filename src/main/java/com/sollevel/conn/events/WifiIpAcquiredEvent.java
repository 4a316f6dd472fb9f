/*
 * Builds a ClientIpEvent payload from the mode, network, client IP string and DHCP info, then
 * attaches the in-flight URL map.
 */
package com.sollevel.conn.events;

import com.sollevel.config.InflightUrlMap;
import com.sollevel.conn.state.ClientIpEvent;
import com.sollevel.conn.wlan.DhcpInfo;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.types.ConnectionMode;

/**
 * The Wi-Fi network is connected and has an IP address from DHCP.
 */
public class WifiIpAcquiredEvent extends StateMachineEvent
{
	public WifiIpAcquiredEvent(ConnectionMode mode, WlanNetwork network, String clientIp, DhcpInfo dhcp, InflightUrlMap inflightUrlMap)
	{
		super("WifiIpAcquiredEvent");
		ClientIpEvent ipEvent = new ClientIpEvent(mode, network, clientIp, dhcp);
		// The map is set through a setter because the ClientIpEvent constructor does not take it.
		ipEvent.setInflightUrlMap(inflightUrlMap);
		payload = ipEvent;
	}
}
