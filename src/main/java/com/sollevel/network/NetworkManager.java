/*
 * A singleton that builds each new scan snapshot under its own lock and publishes it through a
 * volatile field, so readers on other threads see either the old collection or the new one whole.
 * The active network is set from outside and read at the start of each rebuild. The rebuild reuses
 * that object in place of the fresh one for the same SSID and security.
 */
package com.sollevel.network;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sollevel.conn.wlan.WlanNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Wi-Fi networks the SDK knows: the ones of the last scan (as a NetworkCollection, each with
 * the auth records of its directory networks) and the active network, the one the connection
 * manager is connecting or connected to.
 */
public class NetworkManager
{
	private static NetworkManager instance;

	private final Context context;
	/**
	 * Starts empty so getNetworkCollection never returns null before the first scan.
	 */
	private volatile NetworkCollection networkCollection = new NetworkCollection(new ArrayList<WlanNetwork>());
	private volatile WlanNetwork activeNetwork;

	private NetworkManager(Context context)
	{
		this.context = context;
	}

	public static synchronized NetworkManager getInstance(Context context)
	{
		if (instance == null)
		{
			// The application context is kept so the singleton does not hold an activity.
			instance = new NetworkManager(context.getApplicationContext());
		}
		return instance;
	}

	public WlanNetwork getActiveNetwork()
	{
		return activeNetwork;
	}

	public void setActiveNetwork(WlanNetwork network)
	{
		activeNetwork = network;
	}

	public NetworkCollection getNetworkCollection()
	{
		return networkCollection;
	}

	/**
	 * Rebuilds the collection from scan results: one network per SSID and security (hidden
	 * networks, which have no SSID, are left out), with its access points and auth records,
	 * strongest first. The active network keeps its object, so a connection in progress is not
	 * disturbed.
	 */
	public synchronized NetworkCollection updateScanResults(List<ScanResult> results)
	{
		Map<String, WlanNetwork> networks = new LinkedHashMap<String, WlanNetwork>();
		// Read once so the whole rebuild compares against one value, even if setActiveNetwork runs
		// meanwhile.
		WlanNetwork active = activeNetwork;
		for (ScanResult result : results)
		{
			if (result.SSID == null || result.SSID.length() == 0)
			{
				continue;
			}
			int securityMode = WlanNetwork.securityMode(result.capabilities);
			// The key joins SSID and security mode, so an SSID seen both open and secured gives
			// two networks. Access points with the same key are merged into one network.
			String key = result.SSID + "|" + securityMode;
			WlanNetwork network = networks.get(key);
			if (network == null)
			{
				network = new WlanNetwork(result.SSID, securityMode);
				networks.put(key, network);
			}
			network.addAccessPoint(result);
		}

		List<WlanNetwork> list = new ArrayList<WlanNetwork>();
		for (WlanNetwork network : networks.values())
		{
			// The active object is kept as it is, and the fresh object built for that key in this
			// scan is dropped along with the access points added to it.
			if (active != null && active.ssid.equals(network.ssid) && active.getSecurityMode() == network.getSecurityMode())
			{
				list.add(active);
			}
			else
			{
				// Auth records are loaded only for new objects; the active network keeps the ones
				// it already has.
				network.loadAuthRecords(context);
				list.add(network);
			}
		}
		Collections.sort(list, new Comparator<WlanNetwork>() {
			@Override
			public int compare(WlanNetwork a, WlanNetwork b)
			{
				// Comparing b to a gives descending order, strongest first. Collections.sort is
				// stable, so networks of equal strength keep their first-seen scan order from the
				// LinkedHashMap.
				return Integer.compare(b.signalStrength, a.signalStrength);
			}
		});
		// Assigned only after the list is complete, so readers never see a partial collection.
		networkCollection = new NetworkCollection(list);
		return networkCollection;
	}
}
