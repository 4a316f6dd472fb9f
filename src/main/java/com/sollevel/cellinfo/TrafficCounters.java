/*
 * Pairs one Wi-Fi and one cellular traffic counter, both built from the same Context, and forwards
 * each call to one of them.
 */
package com.sollevel.cellinfo;

import android.content.Context;

import com.sollevel.traffic.CellTrafficCounter;
import com.sollevel.traffic.WifiTrafficCounter;

/**
 * This class computes traffic utilities for both WIFI and CELL traffic.
 *
 */
public class TrafficCounters
{
	private WifiTrafficCounter      wifiCounter  = null;
	private CellTrafficCounter		cellCounter  = null;

	public TrafficCounters(Context context)
	{
		wifiCounter  = new WifiTrafficCounter(context);
		cellCounter  = new CellTrafficCounter(context);
	}

	public long getCellBytesRx()
	{
		// Goes through updateBytesRx and updateBytesTx rather than a plain getter, unlike
		// getCellRxCounter and getCellTxCounter below, so these reads may change the counter's
		// state.
		return cellCounter.updateBytesRx();
	}

	public long getCellBytesTx()
	{
		return cellCounter.updateBytesTx();
	}

	public long getCellEndTimeStamp()
	{
		return cellCounter.getEndTimeStamp();
	}

	public long getCellRxCounter()
	{
		return cellCounter.getRxCounter();
	}

	public long getCellStartTimeStamp()
	{
		return cellCounter.getStartTimeStamp();
	}

	public long getCellTxCounter()
	{
		return cellCounter.getTxCounter();
	}

	/**
	 * The Wi-Fi getters read the counter without an update call; updateWifiTrafficCounter is the
	 * separate step that calls updateIncremental.
	 */
	public long getWifiSessionRx()
	{
		return wifiCounter.getBytesRx();
	}

	public long getWifiSessionTx()
	{
		return wifiCounter.getBytesTx();
	}

	public void resetCellCounter()
	{
		cellCounter.reset();
	}

	public void resetWiFiCounter()
	{
		wifiCounter.reset();
	}

	public void updateCellTrafficCounter()
	{
		cellCounter.updateIncremental();
	}

	public void updateWifiTrafficCounter()
	{
		wifiCounter.updateIncremental();
	}
}
