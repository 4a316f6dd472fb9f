/*
 * An immutable snapshot of one scan's networks in the order given, which NetworkManager has
 * already sorted by signal, with lookup by SSID.
 */
package com.sollevel.network;

import com.sollevel.conn.wlan.WlanNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi networks of one scan, strongest first.
 */
public class NetworkCollection
{
	private final List<WlanNetwork> networks;

	public NetworkCollection(List<WlanNetwork> networks)
	{
		// Copying before wrapping means later changes to the caller's list never show here, and
		// getAllNetworks can hand out the list without it being edited.
		this.networks = Collections.unmodifiableList(new ArrayList<WlanNetwork>(networks));
	}

	public List<WlanNetwork> getAllNetworks()
	{
		return networks;
	}

	/**
	 * The network with this SSID (the strongest, when it is seen with several securities), or
	 * null.
	 */
	public WlanNetwork find(String ssid)
	{
		for (WlanNetwork network : networks)
		{
			if (network.ssid.equals(ssid))
			{
				return network;
			}
		}
		return null;
	}
}
