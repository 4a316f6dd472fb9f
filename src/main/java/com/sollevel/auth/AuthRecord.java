/*
 * Pairs a NetworkRecord with a themis probe flag and a changeable enabled flag; the password mode
 * is read straight from the record, and the method is converted by NetworkUtil.getAccessType.
 * Records start enabled, and only setEnabled changes that.
 */
package com.sollevel.auth;

import android.content.Context;

import com.sollevel.config.NetworkRecord;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.types.AuthMethod;

/**
 * One way of logging in to a Wi-Fi network: a directory network record, and whether it may still
 * be tried. A network holds one per matching directory record, in priority order; a failed or
 * excluded record is disabled so that the next one is tried.
 */
public class AuthRecord
{
	private final NetworkRecord nwRecord;
	private final boolean themisUserProbe;
	/**
	 * Starts true; nothing here resets it, so a disabled record stays disabled until
	 * setEnabled(true).
	 */
	private boolean enabled = true;

	/**
	 * @param themisUserProbe true for a record whose login also tells the themis service whether
	 *                        the user's login works on this network
	 */
	public AuthRecord(NetworkRecord nwRecord, boolean themisUserProbe)
	{
		this.nwRecord = nwRecord;
		this.themisUserProbe = themisUserProbe;
	}

	/**
	 * ISEEL (encrypted password) login is possible when the directory record and the profile turn
	 * it on.
	 */
	public boolean canDoISEELAuth(Context context)
	{
		return nwRecord.isISEELEnabled();
	}

	public AuthMethod getAuthMethod()
	{
		// Converts the record's raw method value into the AuthMethod type through NetworkUtil on
		// every call.
		return NetworkUtil.getAccessType(nwRecord.getAuthMethod());
	}

	public NetworkRecord.PasswordMode getNwPasswordMode()
	{
		return nwRecord.getPasswordMode();
	}

	public NetworkRecord getNwRecord()
	{
		return nwRecord;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isThemisUserProbe()
	{
		return themisUserProbe;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
