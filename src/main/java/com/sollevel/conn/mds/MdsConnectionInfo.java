/*
 * Snapshot of the cellular connection, taken once in the constructor from TelephonyManager. It
 * records the cell id, device and subscriber ids, SIM operator, network type, country and roaming
 * flag, and gathers each id only when the needed permission is held. The getters return these
 * stored values and never query the system again.
 */
package com.sollevel.conn.mds;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sollevel.conn.MdsConnection;
import com.sollevel.types.ConnectionType;
import com.sollevel.permission.PermissionChecker;

public class MdsConnectionInfo extends MdsConnection
{
	private String mdsNetworkTypeStr;
	/**
	 * Stays empty when location permission is missing, when there is no cell location, or when the
	 * location is neither GSM nor CDMA.
	 */
	private String cellId = "";
	private String deviceId = "";
	private String subscriberId = "";
	private String simOperator;
	private String simOperatorName;
	private int mdsNetworkType;
	private String networkCountryIso;
	private boolean roaming;

	public MdsConnectionInfo(Context context, String mdsNetworkTypeStr)
	{
		super(ConnectionType.MDS);

		this.mdsNetworkTypeStr = mdsNetworkTypeStr;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager, the three empty-string ids and the passed type string are
		// the only values set. Every other field keeps its default: null strings, network type
		// zero and roaming false.
		if (telephonyManager != null) 
		{
			// get the cellId only if we have location permission
			if (PermissionChecker.getInstance(context).hasLocationPermission())
			{
				CellLocation cellLocation = telephonyManager.getCellLocation();
				if (cellLocation == null)
					cellId = "";
				else if (cellLocation.getClass().equals(GsmCellLocation.class))
					cellId = Integer.toString(((GsmCellLocation) cellLocation).getCid());
				else if (cellLocation.getClass().equals(CdmaCellLocation.class))
					cellId = Integer.toString(((CdmaCellLocation) cellLocation).getBaseStationId());
			}
			
			networkCountryIso = telephonyManager.getNetworkCountryIso();
			
			// get the deviceId and subscriberId only if telephony permission is enabled
			if (PermissionChecker.getInstance(context).hasTelephonyPermission())
			{
				deviceId = telephonyManager.getDeviceId();		
				subscriberId = telephonyManager.getSubscriberId();
			}

			// get the carrier and mds network type
			simOperator = telephonyManager.getSimOperator();
			simOperatorName = telephonyManager.getSimOperatorName();
			// Raw TelephonyManager network type constant; MdsUtil.getDetailedNetworkClass maps the
			// same constants to readable names.
			mdsNetworkType = telephonyManager.getNetworkType();

			roaming = telephonyManager.isNetworkRoaming();
		}
	}
	
	public String getCellId()
	{
		return cellId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}
	
	public int getMdsNetworkType()
	{
		return mdsNetworkType;
	}
	
	public String getMdsNetworkTypeStr()
	{
		return mdsNetworkTypeStr;
	}
	
	public String getNetworkCountryIso()
	{
		return networkCountryIso;
	}

	public String getSimOperator()
	{
		return simOperator;
	}

	public String getSimOperatorName()
	{
		return simOperatorName;
	}

	public String getSubscriberId()
	{
		return subscriberId;
	}
	
	public boolean isRoaming()
	{
		return roaming;
	}
	
}
