/*
 * A process-wide singleton, bound to the application context, wraps WifiManager. The join and
 * leave methods look up or build a WifiConfiguration by SSID, and one BroadcastReceiver fans the
 * four Wi-Fi broadcasts out to the listener list. Listeners hear nothing until registerReceivers
 * has been called, and the last network state broadcast is cached for isConnected. Each public
 * method checks for a missing WifiManager first and then returns false, null or an empty result.
 */
package com.sollevel.conn.wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sollevel.config.NetworkRecord;
import com.sollevel.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's access to Android's Wi-Fi: scans, joining and leaving networks, the connection info,
 * and the Wi-Fi broadcasts (scan results, network state, Wi-Fi on/off, signal level), which are
 * handed to the registered WlanListeners on the main thread.
 */
public class WlanManager
{
	private static final String TAG = "OM.WlanManager";

	/**
	 * Created lazily by getsInstance under the class lock.
	 */
	private static WlanManager instance;

	private final Context context;
	private final WifiManager wifiManager;
	/**
	 * Copy-on-write, so the receiver can iterate while listeners are added from other threads;
	 * addListener skips a listener that is already present.
	 */
	private final List<WlanListener> listeners = new CopyOnWriteArrayList<WlanListener>();
	/**
	 * Volatile because the receiver writes it and isConnected reads it on any thread; it stays
	 * null until the first network state broadcast that carries an info extra.
	 */
	private volatile NetworkInfo lastNetworkInfo;
	/**
	 * Guarded by the instance lock in registerReceivers, so a second call does not register the
	 * receiver twice.
	 */
	private boolean receiverRegistered;

	/**
	 * Receives the Wi-Fi broadcasts; override the ones needed.
	 */
	public static abstract class WlanListener
	{
		public void onScanResultsAvailable()
		{
		}

		public void onNetworkStateChanged(NetworkInfo networkInfo)
		{
		}

		public void onWifiStateChanged(int wifiState)
		{
		}

		public void onRssiChanged(int rssi)
		{
		}
	}

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
			{
				for (WlanListener listener : listeners)
					listener.onScanResultsAvailable();
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				// A broadcast without the info extra is ignored entirely: listeners are not called
				// and the cached state is kept.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null)
				{
					Logger.i(TAG, "Wi-Fi network state: ", info.getDetailedState());
					lastNetworkInfo = info;
					for (WlanListener listener : listeners)
						listener.onNetworkStateChanged(info);
				}
			}
			else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				Logger.i(TAG, "Wi-Fi state: ", state);
				for (WlanListener listener : listeners)
					listener.onWifiStateChanged(state);
			}
			else if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
			{
				// Integer.MIN_VALUE reaches the listeners when the extra is missing, so they must
				// treat it as no reading.
				int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
				for (WlanListener listener : listeners)
					listener.onRssiChanged(rssi);
			}
		}
	};

	private WlanManager(Context context)
	{
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WlanManager getsInstance(Context context)
	{
		if (instance == null)
		{
			// The application context is kept rather than the caller's, so the singleton does not
			// hold an activity; only the first call's context is used.
			instance = new WlanManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts listening to the Wi-Fi broadcasts (once).
	 */
	public synchronized void registerReceivers()
	{
		if (!receiverRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			context.registerReceiver(wifiReceiver, filter);
			receiverRegistered = true;
		}
	}

	public void addListener(WlanListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * True when the Wi-Fi link is connected: as the last network state broadcast said, or, before
	 * any, as the system's Wi-Fi network info says.
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnected()
	{
		// Read once into a local, so the null test and isConnected() use the same snapshot of the
		// volatile field.
		NetworkInfo info = lastNetworkInfo;
		if (info == null)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This fallback applies only until a state broadcast arrives; after that, only the
			// cached info is consulted.
			info = (cm == null) ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		return info != null && info.isConnected();
	}

	public boolean isWifiEnabled()
	{
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	public boolean setWifiEnabled(boolean enabled)
	{
		Logger.i(TAG, "setting Wi-Fi enabled: ", enabled);
		return wifiManager != null && wifiManager.setWifiEnabled(enabled);
	}

	public boolean startScan()
	{
		boolean started = wifiManager != null && wifiManager.startScan();
		Logger.i(TAG, "scan started: ", started);
		return started;
	}

	/**
	 * The results of the last scan; empty without any.
	 */
	public List<ScanResult> getScanResults()
	{
		List<ScanResult> results = (wifiManager == null) ? null : wifiManager.getScanResults();
		// A null list from WifiManager becomes a new empty list; a non-null list is returned as
		// given.
		return (results == null) ? new ArrayList<ScanResult>() : results;
	}

	public WifiInfo getConnectionInfo()
	{
		return (wifiManager == null) ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * The SSID of the network the device is on (without the quotes Android puts around it), or
	 * null.
	 */
	public String getConnectedSSID()
	{
		WifiInfo info = getConnectionInfo();
		String ssid = (info == null) ? null : unquote(info.getSSID());
		// The empty and unknown SSID tests run after unquoting, e.g. "\"Lounge\"" comes back as
		// Lounge.
		return (ssid == null || ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid)) ? null : ssid;
	}

	public DhcpInfo getDhcpInfo()
	{
		return new DhcpInfo((wifiManager == null) ? null : wifiManager.getDhcpInfo());
	}

	private static String unquote(String ssid)
	{
		// Strips one pair of surrounding double quotes only; the length check keeps a lone "\"" as
		// it is.
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
		{
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	private WifiConfiguration findConfiguration(String ssid)
	{
		// Callers check wifiManager before calling this. The first saved configuration whose
		// unquoted SSID equals the given one wins.
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		if (configurations != null)
		{
			for (WifiConfiguration configuration : configurations)
			{
				if (ssid.equals(unquote(configuration.SSID)))
				{
					return configuration;
				}
			}
		}
		return null;
	}

	/**
	 * Joins the network: with its saved configuration when the device has one, otherwise with a
	 * new one (open, or WEP/PSK with the directory's security key). An 802.1x network needs a
	 * saved configuration. Returns false when the join could not be started.
	 */
	public boolean associate(WlanNetwork network)
	{
		if (wifiManager == null)
		{
			return false;
		}
		int networkId;
		WifiConfiguration configuration = findConfiguration(network.ssid);
		// A saved configuration is reused as it is, so its stored key is used rather than the
		// directory's.
		if (configuration != null)
		{
			networkId = configuration.networkId;
		}
		else
		{
			configuration = newConfiguration(network);
			if (configuration == null)
			{
				Logger.e(TAG, "cannot configure network ", network);
				return false;
			}
			networkId = wifiManager.addNetwork(configuration);
		}
		// -1 is addNetwork's failure value.
		if (networkId == -1)
		{
			Logger.e(TAG, "cannot add network ", network);
			return false;
		}
		Logger.i(TAG, "associating with ", network, " id: ", networkId);
		// Passing true to enableNetwork disables the other saved networks, so the device tries
		// only this one, and reconnect starts the attempt. The return value reports only the
		// enable step.
		boolean enabled = wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();
		return enabled;
	}

	@SuppressWarnings("deprecation")
	private static WifiConfiguration newConfiguration(WlanNetwork network)
	{
		NetworkRecord record = network.getNetworkRecord();
		String key = (record == null) ? null : record.getSecurityKey();
		WifiConfiguration configuration = new WifiConfiguration();
		// Android expects the SSID in double quotes; the keys are quoted the same way, which marks
		// them as text passphrases rather than hex.
		configuration.SSID = "\"" + network.ssid + "\"";
		// EAP and any other mode fall to default and give null, so associate fails for an 802.1x
		// network without a saved configuration.
		switch (network.getSecurityMode())
		{
			case WlanNetwork.SECURITY_OPEN:
				configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WlanNetwork.SECURITY_WEP:
				// WEP and PSK need a non-empty directory key. Without one the result is null, and
				// associate logs a configuration failure.
				if (key == null || key.length() == 0)
					return null;
				configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				configuration.wepKeys[0] = "\"" + key + "\"";
				configuration.wepTxKeyIndex = 0;
				break;
			case WlanNetwork.SECURITY_PSK:
				if (key == null || key.length() == 0)
					return null;
				configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				configuration.preSharedKey = "\"" + key + "\"";
				break;
			default:
				return null;
		}
		return configuration;
	}

	/**
	 * Leaves the network the device is on. The saved configuration of the given network is
	 * disabled, so that the device does not join it again by itself.
	 */
	public boolean disconnect(WlanNetwork network)
	{
		Logger.i(TAG, "disconnecting Wi-Fi from ", network);
		if (wifiManager == null)
		{
			return false;
		}
		// A null network, or one with no saved configuration, skips the disable step and just
		// disconnects.
		WifiConfiguration configuration = (network == null) ? null : findConfiguration(network.ssid);
		if (configuration != null)
		{
			wifiManager.disableNetwork(configuration.networkId);
		}
		return wifiManager.disconnect();
	}
}
