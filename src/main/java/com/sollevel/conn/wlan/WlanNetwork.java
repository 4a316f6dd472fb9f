/*
 * Groups the scan results of one SSID and security mode into a network, keeping the strongest
 * access point's BSSID, signal and frequency. loadAuthRecords fills an ordered list of auth
 * records from the directory store. The cursor currentAuthRecord, with the authRecordStarted flag,
 * walks that list, and disabled records are skipped by the walk and by the queries. networkRecord
 * changes only through resetAuthRecords or setNetworkRecord, so getNextEnabledAuthRecord alone
 * leaves it unchanged.
 */
package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sollevel.auth.AuthRecord;
import com.sollevel.auth.AuthRecordList;
import com.sollevel.config.NetworkRecord;
import com.sollevel.config.NetworkRecordList;
import com.sollevel.conn.MdsConnection;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.storage.WifiNetworkHelper;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionType;
import com.sollevel.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A Wi-Fi network (one SSID with one kind of security) as seen by scans, with its access points
 * and the auth records of the directory networks that match it. A network with auth records is
 * an iPass network: the SDK knows how to log in to it.
 *
 * The auth records are tried in order during a connection: the current record is the one the
 * login uses; a failover moves to the next enabled record.
 */
public class WlanNetwork extends MdsConnection
{
	private static final String TAG = "OM.WlanNetwork";

	/** Security modes as the directory writes them (bit flags) */
	public static final int SECURITY_OPEN = 1;
	public static final int SECURITY_WEP = 2;
	public static final int SECURITY_PSK = 4;
	public static final int SECURITY_EAP = 8;

	public final String ssid;
	/**
	 * Replaced by addAccessPoint whenever a stronger access point arrives; null until the first
	 * one.
	 */
	public String bssid;
	/** The key a network is stored under (logoff URLs, TLS protocols): its SSID */
	public final String networkKey;
	public final String networkName;
	/** The security mode as text ("1", "2", "4" or "8"), the form the directory is queried with */
	public final String security;
	/** The security as a name: OPEN, WEP, PSK or EAP */
	public final String securityType;
	public boolean hidden;
	/** Signal level (dBm) of the strongest access point */
	public int signalStrength = Integer.MIN_VALUE;

	/**
	 * Fixed at construction; security and securityType are both derived from it, so the three
	 * always agree.
	 */
	private final int securityMode;
	/**
	 * Frequency of the strongest access point as ScanResult gives it, in MHz; 0 before any access
	 * point is added.
	 */
	private int frequency;
	/**
	 * Nothing in this class clears it, and getAccessPointList returns this list itself, not a
	 * copy.
	 */
	private final List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();

	private AuthRecordList authRecords = new AuthRecordList();
	/**
	 * -1 means no record; otherwise it is an index into authRecords, kept in range by
	 * resetAuthRecords and getNextEnabledAuthRecord.
	 */
	private int currentAuthRecord = -1;
	/**
	 * False until the first getNextEnabledAuthRecord of a connection. Until then the search
	 * includes the current index itself; afterwards it starts one past it.
	 */
	private boolean authRecordStarted;
	private NetworkRecord networkRecord;

	private PreAuthAction preAuthAction;
	private boolean falsePositiveNetwork;

	/**
	 * One access point of the network as the last scan saw it.
	 */
	public static class AccessPoint
	{
		private final String bssid;
		private final int signalLevel;
		private final double frequency;

		public AccessPoint(String bssid, int signalLevel, double frequency)
		{
			this.bssid = bssid;
			this.signalLevel = signalLevel;
			this.frequency = frequency;
		}

		public String getBssid()
		{
			return bssid;
		}

		public double getFrequency()
		{
			return frequency;
		}

		public int getSignalLevel()
		{
			return signalLevel;
		}
	}

	public WlanNetwork(String ssid, int securityMode)
	{
		super(ConnectionType.WIFI);
		this.ssid = ssid;
		this.networkKey = ssid;
		this.networkName = ssid;
		this.securityMode = securityMode;
		this.security = String.valueOf(securityMode);
		this.securityType = securityName(securityMode);
	}

	/**
	 * The security mode of a scan result's capabilities, for example "[WPA2-PSK-CCMP][ESS]" is
	 * PSK.
	 */
	public static int securityMode(String capabilities)
	{
		String caps = (capabilities == null) ? "" : capabilities;
		// Checked strongest first, so "[WPA2-EAP-CCMP]" is EAP and a string with both PSK and WEP
		// counts as PSK. Null or empty text is open.
		if (caps.contains("EAP"))
			return SECURITY_EAP;
		if (caps.contains("PSK") || caps.contains("SAE"))
			return SECURITY_PSK;
		if (caps.contains("WEP"))
			return SECURITY_WEP;
		return SECURITY_OPEN;
	}

	private static String securityName(int securityMode)
	{
		switch (securityMode)
		{
			case SECURITY_EAP:
				return "EAP";
			case SECURITY_PSK:
				return "PSK";
			case SECURITY_WEP:
				return "WEP";
			// Any other value, including combined flags such as 6, is named OPEN.
			default:
				return "OPEN";
		}
	}

	/**
	 * Adds an access point from a scan. The strongest access point gives the network's BSSID,
	 * signal strength and frequency.
	 */
	public void addAccessPoint(ScanResult result)
	{
		accessPoints.add(new AccessPoint(result.BSSID, result.level, result.frequency));
		// The test is strict, so of two access points with the same level the first one added
		// keeps the BSSID. Since signalStrength starts at MIN_VALUE, the first scan result always
		// wins.
		if (result.level > signalStrength)
		{
			signalStrength = result.level;
			bssid = result.BSSID;
			frequency = result.frequency;
		}
	}

	/**
	 * Reads the directory networks matching this SSID and security into auth records, in priority
	 * order, and starts the record iteration over. Without a loaded directory the network has no
	 * records.
	 */
	public void loadAuthRecords(Context context)
	{
		AuthRecordList records = new AuthRecordList();
		// Records are matched on the SSID and the security digit, e.g. "4" for PSK, so the same
		// SSID with other security gets other records.
		NetworkRecordList nwRecords = WifiNetworkHelper.getInstance(context).select(ssid, security);
		if (nwRecords != null)
		{
			for (NetworkRecord nwRecord : nwRecords)
			{
				records.add(new AuthRecord(nwRecord, false));
			}
		}
		Logger.i(TAG, "network ", ssid, " has ", records.size(), " auth records");
		// The list is replaced, not merged, and the reset that follows re-enables every record and
		// points at the first.
		authRecords = records;
		resetAuthRecords();
	}

	/**
	 * Enables every auth record again and points the iteration at the first one, for a new
	 * connection.
	 */
	public void resetAuthRecords()
	{
		for (AuthRecord record : authRecords)
		{
			record.setEnabled(true);
		}
		authRecordStarted = false;
		// Example: three records give index 0 and the first record's network record; no records
		// give -1 and null.
		currentAuthRecord = authRecords.isEmpty() ? -1 : 0;
		networkRecord = authRecords.isEmpty() ? null : authRecords.get(0).getNwRecord();
	}

	/**
	 * Disables the auth records that are themis user probes, so that they are not tried.
	 */
	public void disableThemisProbeAuthRecords()
	{
		for (AuthRecord record : authRecords)
		{
			if (record.isThemisUserProbe())
			{
				// The cursor is not moved, so a disabled current record is still returned by
				// getCurrentAuthRecord until the next getNextEnabledAuthRecord.
				record.setEnabled(false);
			}
		}
	}

	public List<AccessPoint> getAccessPointList()
	{
		return accessPoints;
	}

	/**
	 * The access type of the current auth record; Other for a network without records.
	 */
	public AuthMethod getAccessType()
	{
		AuthRecord record = getCurrentAuthRecord();
		// Follows the cursor, which may point at a disabled record after skipCurrentNwRecord.
		return (record == null) ? AuthMethod.Other : record.getAuthMethod();
	}

	/**
	 * The authMethod text of the current auth record; empty for a network without records.
	 */
	public String getAuthMethod()
	{
		AuthRecord record = getCurrentAuthRecord();
		// A record whose network record has no authMethod text also gives the empty string.
		String method = (record == null) ? null : record.getNwRecord().getAuthMethod();
		return (method == null) ? "" : method;
	}

	public AuthRecordList getAuthRecords()
	{
		return authRecords;
	}

	/**
	 * The access type of the highest priority enabled record; Other when there is none.
	 */
	public AuthMethod getBestAuthMethod()
	{
		// Unlike getAccessType, this ignores the cursor and takes the first enabled record in list
		// order.
		for (AuthRecord record : authRecords)
		{
			if (record.isEnabled())
			{
				return record.getAuthMethod();
			}
		}
		return AuthMethod.Other;
	}

	public String getBSSID()
	{
		return bssid;
	}

	public AuthRecord getCurrentAuthRecord()
	{
		return (currentAuthRecord >= 0 && currentAuthRecord < authRecords.size()) ? authRecords.get(currentAuthRecord) : null;
	}

	/**
	 * The directory id of the network record in use; empty without one.
	 */
	public String getDirID()
	{
		// Reads networkRecord, which can differ from the current auth record's after a failover
		// until setNetworkRecord is called.
		String dirId = (networkRecord == null) ? null : networkRecord.getDirectoryId();
		return (dirId == null) ? "" : dirId;
	}

	public double getFrequency()
	{
		return frequency;
	}

	/**
	 * No network is marked as one with managed quality of experience.
	 */
	public boolean getManagedQoEFlag()
	{
		return false;
	}

	public NetworkRecord getNetworkRecord()
	{
		return networkRecord;
	}

	/**
	 * Moves to the next enabled auth record and returns it; the first call of a connection
	 * returns the first enabled record. Null when no enabled record is left.
	 */
	public AuthRecord getNextEnabledAuthRecord()
	{
		int next = findNextEnabled();
		// Set even when nothing is found, so later searches start after the current index. Example
		// after a reset with A enabled, B disabled and C enabled: the first call returns A, the
		// second skips B and returns C, and the third returns null with the cursor still at C.
		authRecordStarted = true;
		if (next < 0)
		{
			return null;
		}
		currentAuthRecord = next;
		return authRecords.get(next);
	}

	private int findNextEnabled()
	{
		// Math.max turns the -1 of an empty list into 0, where the loop finds nothing.
		int from = authRecordStarted ? currentAuthRecord + 1 : Math.max(currentAuthRecord, 0);
		for (int i = from; i < authRecords.size(); i++)
		{
			if (authRecords.get(i).isEnabled())
			{
				return i;
			}
		}
		return -1;
	}

	public int getNoConnectReason()
	{
		return 0;
	}

	public PreAuthAction getPreAuthAction()
	{
		return preAuthAction;
	}

	public String getSSID()
	{
		return ssid;
	}

	public int getSecurityMode()
	{
		return securityMode;
	}

	public boolean hasNextEnabledAuthRecord()
	{
		// Searches without moving the cursor or setting authRecordStarted, so it tells whether the
		// next getNextEnabledAuthRecord will return a record.
		return findNextEnabled() >= 0;
	}

	/**
	 * True for a network the directory knows (it has auth records).
	 */
	public boolean isIpassIdentifiedNetwork()
	{
		// Counts disabled records too, so a network stays identified after all of its records have
		// been skipped.
		return !authRecords.isEmpty();
	}

	public boolean isFalsePostiveNetwork()
	{
		return falsePositiveNetwork;
	}

	/**
	 * Nothing marks the roaming alert as shown, so each login on a roaming network gets it.
	 */
	public boolean isRoamingAlertShown()
	{
		return false;
	}

	/**
	 * The themis status matters only for networks with themis user probe records; for the others
	 * it is known from the start. Nothing reports the status, so for the first it stays unknown.
	 */
	public boolean isThemisStatusKnown()
	{
		// A network without records has no probe record, so the result is true.
		for (AuthRecord record : authRecords)
		{
			if (record.isThemisUserProbe())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * True when logging in to this network needs the user's name and password: its current
	 * record logs in with GIS (GC, CG), FLT1 or 802.1x. Devicescape, FHIS and open networks do
	 * not.
	 */
	public boolean requiresUsernamePassword()
	{
		AuthRecord record = getCurrentAuthRecord();
		if (record == null)
		{
			return false;
		}
		// The current record's access type decides, whether that record is enabled or not; Other
		// and any type not listed give false.
		switch (record.getAuthMethod())
		{
			case GIS:
			case GC:
			case CG:
			case FLT1:
			case X8021:
				return true;
			default:
				return false;
		}
	}

	// The connection states set the marks below (blacklisted in pre-auth, captcha URL, false
	// positive record, offloading, user probe, terms and conditions text); nothing reads them, so
	// they are not kept.

	public void setBlackListedInPreAuth(boolean blackListedInPreAuth)
	{
	}

	public void setCaptchaURL(String captchaURL)
	{
	}

	public void setFalsePostiveNetwork(boolean falsePositiveNetwork)
	{
		this.falsePositiveNetwork = falsePositiveNetwork;
	}

	/**
	 * The network record the login uses, switched to the record of the auth record in use.
	 */
	public void setNetworkRecord(NetworkRecord networkRecord)
	{
		this.networkRecord = networkRecord;
	}

	public void setOffloadingState(Context context, boolean offloading)
	{
	}

	public void setPreAuthAction(PreAuthAction preAuthAction)
	{
		this.preAuthAction = preAuthAction;
	}

	public void setSendFalsePositiveRecord(boolean sendFalsePositiveRecord)
	{
	}

	public void setTCMsg(String tcMsg)
	{
	}

	public void setUserProbeEnabled(boolean userProbeEnabled)
	{
	}

	public void setUserProbSuccess(boolean userProbeSuccess)
	{
	}

	/**
	 * Disables the current auth record, so that a failover does not come back to it.
	 */
	public void skipCurrentNwRecord()
	{
		AuthRecord record = getCurrentAuthRecord();
		if (record != null)
		{
			// The cursor does not move; call getNextEnabledAuthRecord afterwards to fail over.
			record.setEnabled(false);
		}
	}

	/**
	 * True when an enabled record logs in through a portal or service (any access type but
	 * 802.1x and Other).
	 */
	public boolean supportsAuthentication()
	{
		for (AuthRecord record : authRecords)
		{
			AuthMethod method = record.getAuthMethod();
			// Disabled records do not count, so skipping every portal record turns this false.
			if (record.isEnabled() && method != AuthMethod.X8021 && method != AuthMethod.Other)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an 802.1x (EAP) network.
	 */
	public boolean supportsEap()
	{
		// Compares for equality, so a combined flag value never counts as EAP.
		return securityMode == SECURITY_EAP;
	}

	@Override
	public String toString()
	{
		return String.format("WlanNetwork[ssid=%s bssid=%s security=%s records=%d]", ssid, bssid, securityType, authRecords.size());
	}
}
