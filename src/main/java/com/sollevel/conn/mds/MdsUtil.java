/*
 * Static helpers that read the system connectivity and telephony services. They report whether the
 * active network is anything other than Wi-Fi, whether it is roaming, and a readable name for the
 * current cellular network type. Each call queries the services afresh and keeps no state.
 */
package com.sollevel.conn.mds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sollevel.util.Logger;

public class MdsUtil
{
	private static String TAG = "OM.MdsUtil";

	/**
	 * Returns true for any active network that is not Wi-Fi, and false when there is no
	 * ConnectivityManager or no active network.
	 */
	public static boolean isMdsConnected(Context ctx)
	{
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null)
		{
			NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
			if (activeNetInfo != null)
			{
				Logger.i(TAG, "active network:", activeNetInfo);
				int type = activeNetInfo.getType();
				switch (type)
				{
				// Only TYPE_WIFI is excluded, so an active Ethernet network also counts as
				// connected here.
				case ConnectivityManager.TYPE_WIFI:
					return false;
				default:
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Reports the roaming flag of whatever network is active, Wi-Fi included; returns false when
	 * nothing is active.
	 */
	public static boolean isMdsRoaming(Context ctx)
	{
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null)
		{
			NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
			if (activeNetInfo != null)
				return activeNetInfo.isRoaming();
		}
		return false;
	}

	/**
	 * Maps the current network type constant to its name, for example NETWORK_TYPE_LTE gives
	 * "LTE"; the case groups follow the generation comments.
	 */
	public static String getDetailedNetworkClass(Context context)
	{
		String netClass = null;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			switch (telephonyManager.getNetworkType())
			{
			// Unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netClass = "Unknown";
				break;

			// 2G
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netClass = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netClass = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netClass = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netClass = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netClass = "IDEN";
				break;

			// 3G
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netClass = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netClass = "EVDO_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netClass = "EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netClass = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netClass = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netClass = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				netClass = "EVDO_B";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				netClass = "EHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netClass = "HSPAP";
				break;

			// 4G
			case TelephonyManager.NETWORK_TYPE_LTE:
				netClass = "LTE";
				break;

			// Types not listed here fall back to the same "Unknown" as NETWORK_TYPE_UNKNOWN.
			default:
				netClass = "Unknown";
			}
		}
		else
			netClass = "unknown";

		// Holds lowercase "unknown" when there is no TelephonyManager, unlike the capitalised
		// "Unknown" above, so callers comparing strings must allow for both.
		return netClass;
	}
}
