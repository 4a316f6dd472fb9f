/*
 * Keeps one process-wide instance that finds or requests a Wi-Fi network and caches it in a
 * volatile field, so callers can open sockets on that network. getTransportNetwork scans the
 * system's networks on every call and falls back to the last network seen. requestWifiTransport
 * registers a Wi-Fi network request whose callback fills and clears that same field, and runs the
 * caller's continuation exactly once. releaseRequest unregisters the callback and clears the
 * cache; the request stays registered until it is called.
 */
package com.sollevel.conn;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.util.DeviceUtils;
import com.sollevel.util.Logger;

/**
 * The Wi-Fi network as transport of the SDK's own requests (Lollipop and later). While a Wi-Fi
 * network has no internet access the system keeps routing through mobile data, so the internet
 * check and the logins open their sockets on the Wi-Fi network found here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConnectionManager2
{
	private static final String TAG = "OM.ConnectionManager2";
	/** How long a transport request waits for the system before going on without it */
	private static final long REQUEST_TIMEOUT_MILLIS = 10000L;

	/**
	 * Created lazily under the class lock in getInstance and never replaced afterwards.
	 */
	private static ConnectionManager2 instance;

	private final ConnectivityManager connectivityManager;
	/**
	 * Written from the system's network callback and read by callers on other threads, hence
	 * volatile.
	 */
	private volatile Network wifiNetwork;
	/**
	 * Non-null from requestWifiTransport until releaseRequest; it is the only callback this class
	 * registers.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;

	private ConnectionManager2(Context context)
	{
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectionManager2 getInstance(Context context)
	{
		if (instance == null)
		{
			// Takes the service from the application context, whatever context the first caller
			// passes.
			instance = new ConnectionManager2(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The Wi-Fi network to send requests over, or null (before Lollipop, or when the system has no
	 * Wi-Fi network): requests then take the default route.
	 */
	public Network getTransportNetwork()
	{
		// A null ConnectivityManager means the system service was not available, so no network can
		// be found.
		if (DeviceUtils.getAndroidSdkVersion() < Build.VERSION_CODES.LOLLIPOP || connectivityManager == null)
		{
			return null;
		}
		// A fresh scan wins over the cached value. When the scan finds nothing, the network last
		// reported by onAvailable is returned until onLost or releaseRequest clears it.
		Network network = findWifiNetwork();
		if (network != null)
		{
			wifiNetwork = network;
		}
		return wifiNetwork;
	}

	private Network findWifiNetwork()
	{
		// Returns the first network in the system's order that has Wi-Fi transport. With two Wi-Fi
		// networks, the first one listed is taken. Networks whose capabilities come back null are
		// skipped.
		Network[] networks = connectivityManager.getAllNetworks();
		if (networks != null)
		{
			for (Network network : networks)
			{
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
				if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
				{
					return network;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the Wi-Fi network as transport and then runs onReady once: at once when the system
	 * already has it, otherwise when the system makes it available, or after a timeout without
	 * it.
	 */
	public void requestWifiTransport(final Runnable onReady)
	{
		// Without a ConnectivityManager no request can be made, so the caller goes on at once on
		// the default route.
		if (getTransportNetwork() != null || connectivityManager == null)
		{
			onReady.run();
			return;
		}
		// Whichever fires first, the callback or the timeout, runs onReady; the other one then
		// does nothing. For example, if Wi-Fi arrives after 3 s, onReady runs then, and the post
		// at 10 s is a no-op.
		final Runnable once = new Runnable() {
			private boolean done;

			@Override
			public synchronized void run()
			{
				if (!done)
				{
					done = true;
					onReady.run();
				}
			}
		};
		// Drops any earlier request first, so only one callback is ever registered. This also
		// clears the cached network.
		releaseRequest();
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network)
			{
				Logger.i(TAG, "Wi-Fi transport available: ", network);
				wifiNetwork = network;
				once.run();
			}

			@Override
			public void onLost(Network network)
			{
				// Only the cached network is cleared, so losing some other network keeps the
				// transport.
				if (network.equals(wifiNetwork))
				{
					wifiNetwork = null;
				}
			}
		};
		NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
		Logger.i(TAG, "requesting Wi-Fi transport");
		// The request stays registered after onAvailable, so later onAvailable and onLost calls
		// keep the field current.
		connectivityManager.requestNetwork(request, networkCallback);
		// The timeout runs on the main looper, so onReady may run there or on the callback's
		// thread, depending on which comes first.
		new Handler(Looper.getMainLooper()).postDelayed(once, REQUEST_TIMEOUT_MILLIS);
	}

	/**
	 * Drops the transport request and the Wi-Fi network, after the Wi-Fi network was left.
	 */
	public void releaseRequest()
	{
		if (networkCallback != null && connectivityManager != null)
		{
			try
			{
				// The system throws IllegalArgumentException for a callback it no longer knows.
				// That case is logged, and the fields are still cleared below.
				connectivityManager.unregisterNetworkCallback(networkCallback);
			}
			catch (IllegalArgumentException e)
			{
				Logger.e(TAG, e.getMessage());
			}
		}
		networkCallback = null;
		wifiNetwork = null;
	}
}
