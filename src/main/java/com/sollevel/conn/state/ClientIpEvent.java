/*
 * Connection event reporting the client IP and DHCP details obtained on a WLAN network; both are
 * final and set at construction. The inflight URL map is optional and stays null until
 * setInflightUrlMap is called.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.DhcpInfo;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.config.InflightUrlMap;

public class ClientIpEvent extends ConnectionEvent
{
	private final String clientIp;
	private final DhcpInfo dhcp;
	private InflightUrlMap inflightUrlMap;

	public ClientIpEvent(ConnectionMode connectionMode, WlanNetwork networkId, String clientIp, DhcpInfo dhcp)
	{
		super(connectionMode, networkId);
		this.clientIp = clientIp;
		this.dhcp = dhcp;
	}

	public String getClientIP()
	{
		return clientIp;
	}

	public DhcpInfo getDhcp()
	{
		return dhcp;
	}

	public InflightUrlMap getInflightUrlMap()
	{
		return inflightUrlMap;
	}

	public void setInflightUrlMap(InflightUrlMap inflightUrlMap)
	{
		this.inflightUrlMap = inflightUrlMap;
	}
}
