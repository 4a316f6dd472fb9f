/*
 * Converts Android's DHCP lease into four dotted strings once, at construction. A missing lease
 * gives empty strings instead of null, so the getters never return null.
 */
package com.sollevel.conn.wlan;

/**
 * The DHCP lease of the Wi-Fi link as dotted addresses, read from WifiManager.getDhcpInfo.
 */
public class DhcpInfo
{
	private final String dns1;
	private final String dns2;
	private final String gateway;
	private final String serverAddress;

	public DhcpInfo(android.net.DhcpInfo info)
	{
		dns1 = (info == null) ? "" : toAddress(info.dns1);
		dns2 = (info == null) ? "" : toAddress(info.dns2);
		gateway = (info == null) ? "" : toAddress(info.gateway);
		serverAddress = (info == null) ? "" : toAddress(info.serverAddress);
	}

	/**
	 * Android keeps IPv4 addresses as little-endian ints, so the first octet is the lowest byte.
	 */
	public static String toAddress(int address)
	{
		return String.format("%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff, (address >> 16) & 0xff, (address >> 24) & 0xff);
	}

	public String getDns1()
	{
		return dns1;
	}

	public String getDns2()
	{
		return dns2;
	}

	public String getGateway()
	{
		return gateway;
	}

	public String getServerAddress()
	{
		return serverAddress;
	}
}
