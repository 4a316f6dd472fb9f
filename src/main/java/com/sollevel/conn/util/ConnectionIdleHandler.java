/*
 * A single lazily created holder for the current connection records. A Wi-Fi record is handed over
 * with setConnectionInfo and closed by onIdleState; a mobile data record is registered by
 * onMdsConnectedState and closed by onMdsExitState. Closing adds end times to the accumulator and
 * then forgets it, so a second idle or exit call finds nothing to close. All entry points
 * synchronize on the one instance.
 */
package com.sollevel.conn.util;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.Logger;
import com.sollevel.util.TimeUtils;

/**
 * Keeps the connection in progress (Wi-Fi or mobile data) and closes its record when the
 * connection ends: when the connection manager goes idle, or the mobile data state is left, the
 * end time goes into the connection's accumulator.
 */
public class ConnectionIdleHandler
{
	private static final String TAG = "OM.ConnectionIdleHandler";

	private static ConnectionIdleHandler instance;

	private WlanNetwork network;
	private ConnectionMode connectionMode;
	private Accumulator connectionAccumulator;
	private String sessionId;
	private Accumulator mdsAccumulator;

	private ConnectionIdleHandler()
	{
	}

	/**
	 * The context argument is not used. The first call creates the instance and later calls return
	 * it.
	 */
	public static synchronized ConnectionIdleHandler getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ConnectionIdleHandler();
		}
		return instance;
	}

	/**
	 * Takes over a Wi-Fi connection whose record is kept from now on.
	 */
	public synchronized void setConnectionInfo(WlanNetwork network, ConnectionMode connectionMode, Context context, Accumulator accumulator, String sessionId)
	{
		// Overwrites any record already held; only onIdleState closes one.
		this.network = network;
		this.connectionMode = connectionMode;
		this.connectionAccumulator = accumulator;
		this.sessionId = sessionId;
		Logger.i(TAG, "connection info set for ", network, " mode: ", connectionMode, " session: ", sessionId);
	}

	/**
	 * The connection manager went idle: the Wi-Fi connection in progress, if any, has ended.
	 */
	public synchronized void onIdleState()
	{
		if (connectionAccumulator != null)
		{
			closeRecord(connectionAccumulator);
			Logger.i(TAG, "connection ended for ", network, " mode: ", connectionMode, " session: ", sessionId);
		}
		// The fields are cleared even when no accumulator was held, so the next connection starts
		// empty.
		network = null;
		connectionMode = null;
		connectionAccumulator = null;
		sessionId = null;
	}

	public synchronized void onMdsConnectedState(Accumulator accumulator)
	{
		mdsAccumulator = accumulator;
		// The start time is added only once: registering the same accumulator again keeps the
		// first ConnectionStartMillis.
		if (accumulator != null && accumulator.getValue("ConnectionStartMillis") == null)
		{
			accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionStartMillis", Long.toString(System.currentTimeMillis())));
		}
	}

	public synchronized void onMdsExitState()
	{
		if (mdsAccumulator != null)
		{
			closeRecord(mdsAccumulator);
		}
		mdsAccumulator = null;
	}

	private static void closeRecord(Accumulator accumulator)
	{
		// An end time already set, for example by DisconnectingState before the machine went idle,
		// is kept. ConnectionEndTime is added on every close.
		if (accumulator.getValue("DisconnectEndTimeMillis") == null)
		{
			accumulator.addLeafAccumulator(new LeafAccumulator("DisconnectEndTimeMillis", Long.toString(System.currentTimeMillis())));
		}
		accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
	}
}
