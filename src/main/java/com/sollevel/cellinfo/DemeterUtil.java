/*
 * Reads timing and login values out of connection accumulators and maps authentication methods,
 * connection modes, activity types and confidences to the short codes or numbers used in Demeter
 * records. Every method is static and keeps no state, and every accumulator reader returns 0 when
 * given a null accumulator.
 */
package com.sollevel.cellinfo;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.RecordItem;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.types.ActivityType;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.ValueUtils;

import java.util.List;

/**
 * Helper class to extract connection and traffic counter values from accumulators
 * and convert those values into formats expected by Demeter.
 *
 */
class DemeterUtil
{
	private static String logTag = "OM.DemeterUtil";

	/**
	 * Return a abbreviated code for a given access type.
	 * @param accessType
	 * @return abbreviated code for access type.
	 */
	static String accessTypeCode(AuthMethod accessType)
	{
		String acentry = "";
		// Switching on a null method throws NullPointerException, which getAuthTypeName guards
		// against; methods without a listed code map to an empty string.
		switch (accessType)
		{
			case GIS:
				acentry = "GI";
				break;

			case DS:
				acentry = "DS";
				break;

			case FHIS:
				acentry = "FH";
				break;

			case CG:
				acentry = "CG";
				break;

			case GC:
				acentry = "GC";
				break;

			case FLT1:
				acentry = "FLT.1";
				break;

			case X8021:
				acentry = "8021x";
				break;

			default:
				acentry = "";
		}
		return acentry;
	}

	/**
	 * Maps an activity confidence to a rank: 0 up to 40, 1 up to 70, else 2.
	 */
	public static int getActivityRank(int confidence)
	{
		int rankCode = 0;
		// Ranges are inclusive: 40 gives 0, 41 and 70 give 1, 71 gives 2.
		if (confidence >= 0 && confidence <= 40)
		{
			rankCode =  0;
		}
		else if (confidence >= 41 && confidence <= 70)
		{
			rankCode = 1;
		}
		else
		{
			rankCode = 2;
		}
		return rankCode;
	}

	public static long getAmIOnTime(Accumulator amIOnAccum, boolean isStartTime)
	{
		long returnValue = 0;

		if (amIOnAccum != null)
		{
			if (isStartTime)
			{
				returnValue = ValueUtils.getLong(amIOnAccum.getValue("AmIOnStartMillis"));
			}
			else
			{
				returnValue = ValueUtils.getLong(amIOnAccum.getValue("AmIOnEndMillis"));
			}
		}
		return returnValue;
	}

	public static String getAuthType(String provider)
	{
		// The provider is first resolved to an authentication method, which is then coded the same
		// way as in accessTypeCode.
		AuthMethod authMethod = NetworkUtil.getAccessType(provider);
		return accessTypeCode(authMethod);
	}

	/**
	 * The code of a login method as records name it (accessTypeCode); "" for a null method or one
	 * without a code, which callers record as "other".
	 */
	public static String getAuthTypeName(AuthMethod authMethod)
	{
		String name = "";
		if (authMethod != null)
		{
			name = accessTypeCode(authMethod);
		}
		return name;
	}

	public static long getConnectionEndTime(Accumulator connectionAccum)
	{
		long returnValue = 0;

		if (connectionAccum != null)
		{
			returnValue = ValueUtils.getLong(connectionAccum.getValue("ConnectionEndTimeMillis"));
		}

		// When the connection has authentication entries, the value from the last entry in the
		// list replaces the connection-level end time.
		Accumulator authAccu = connectionAccum != null ? connectionAccum.getAccumulator("Authentication") : null;
		if (authAccu != null)
		{
			List<RecordItem> itemList = authAccu.getList();
			// The raw double cast treats each RecordItem as an Accumulator; an item of another
			// type throws ClassCastException when it is assigned to the loop variable.
			for (Accumulator accu : (List<Accumulator>) (List) itemList)
			{
				returnValue = ValueUtils.getLong(accu.getValue("ConnectionEndTimeMillis"));	
			}
		}

		return returnValue;
	}

	public static String getConnectionSource(ConnectionMode connModeUsed, boolean connStartedUsingProbe)
	{
		 String connectionSource = null;
		 // A probe start wins over the mode, so connModeUsed is read only when
		 // connStartedUsingProbe is false. AUTO_CONN and FORCED_CONN both report auto, and any
		 // other mode reports os.
		 if(connStartedUsingProbe)
		 {
			 connectionSource = "probe";
		 } else {
			 switch(connModeUsed)
			 {
			 case AUTO_CONN:
			 case FORCED_CONN:
				 connectionSource = "auto";
				 break;

			 case USER_CONN:
				 connectionSource = "user";
				 break;

			 default:
				 connectionSource = "os";
				 break;
			 }
		 }
		 return connectionSource;
	 }

	public static long getConnectionStartTime(Accumulator connectionAccum)
	{
		long returnValue = 0;

		if (connectionAccum != null)
		{
			returnValue = ValueUtils.getLong(connectionAccum.getValue("ConnectionStartMillis"));
		}
		return returnValue;
	}

	public static int getDetectedActivity(ActivityType detectedActivity)
	{
		// -1 marks a null or unlisted activity; listed ones map to 0 for STILL through 6 for
		// IN_VEHICLE.
		int returnValue = -1;

		if (detectedActivity != null)
		{
			switch (detectedActivity)
			{
			case STILL:
				returnValue = 0;
				break;

			case TILTING:
				returnValue = 1;
				break;

			case ON_FOOT:
				returnValue = 2;
				break;

			case WALKING:
				returnValue = 3;
				break;

			case RUNNING:
				returnValue = 4;
				break;

			case ON_BICYCLE:
				returnValue = 5;
				break;

			case IN_VEHICLE:
				returnValue = 6;
				break;

			default:
				break;
			}
		}
		return returnValue;
	}


	public static long getDhcpAcquiredTime(Accumulator connectionAccum)
	{
		long returnValue = 0;

		if (connectionAccum != null)
		{
			returnValue = ValueUtils.getLong(connectionAccum.getValue("dhcpAcquiredMillis"));
		}
		return returnValue;
	}

	public static long getDisconnectEndTime(Accumulator connectionAccum)
	{
		long returnValue = 0;

		if (connectionAccum != null)
		{
			returnValue = ValueUtils.getLong(connectionAccum.getValue("DisconnectEndTimeMillis"));
		}
		return returnValue;
	}

	public static String getFrequency(Double freq)
	{
		// freq must not be null; 2437.0 gives F:2437.0:MHz, since Double.toString keeps the
		// decimal part.
		StringBuilder freqValue = new StringBuilder("F:").append(freq.toString()).append(":MHz");
		return freqValue.toString();
	}


	public static int getLoginResult(Accumulator connectionAccum)
	{
		int connStatus = 0;
		if (connectionAccum != null)
		{
			Accumulator authAccu =  connectionAccum.getAccumulator("Authentication");
			if (authAccu != null)
			{
				List<RecordItem> itemList = authAccu.getList();
				// As with the end time, the status of the last authentication entry is returned;
				// with no entries it stays 0.
				for (int i = 0; itemList != null && i < itemList.size(); i++)
				{
					Accumulator accu = (Accumulator)itemList.get(i);
					connStatus = ValueUtils.getInteger((accu.getValue("connectionStatus")));
				}
			}
		}
		return connStatus;
	}

}
