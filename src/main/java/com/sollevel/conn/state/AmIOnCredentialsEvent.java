/*
 * Am-I-on result event that also carries the pre-authentication probe result. Once set, it also
 * holds the credentials, a flag for logging in after the am-I-on check, and a notification
 * handler. Only the probe result is fixed at construction; the rest start null or false and are
 * filled in later through setters.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.notification.NotificationHandler;

public class AmIOnCredentialsEvent extends AmIOnResultEvent
{
	private ConnectionCredentials credentials = null; // stays null when no credentials are set
	private PreAuthProbeResult preAuthProbeResult = null;
	/**
	 * Stays false until setDSLoginAfterAmIon is called, just as the notification handler stays
	 * null until setNotificationsCallback is called.
	 */
	private boolean dsLoginAfterAmIon = false;
	
	private NotificationHandler notificationsCallback = null;

	public AmIOnCredentialsEvent(ConfigHttpEvent amIOnResult, PreAuthProbeResult preAuthProbeResult, ConnectionMode mode, WlanNetwork networkId)
	{
		super(amIOnResult, mode, networkId);
		this.preAuthProbeResult = preAuthProbeResult;
	}
	
	public ConnectionCredentials getCredentials()
	{
		return credentials;
	}
	
	public boolean getDSLoginAfterAmIon()
	{
		return dsLoginAfterAmIon;
	}
	
	public NotificationHandler getNotificationsCallback()
	{
		return notificationsCallback;
	}
	
	public PreAuthProbeResult getPreAuthProbeResult()
	{
		return preAuthProbeResult;
	}

	public void setCredentials(ConnectionCredentials credentials)
	{
		this.credentials = credentials;
	}

	public void setDSLoginAfterAmIon(boolean dsLoginAfterAmIon)
	{
		this.dsLoginAfterAmIon = dsLoginAfterAmIon;
	}

	public void setNotificationsCallback(NotificationHandler notificationsCallback)
	{
		this.notificationsCallback = notificationsCallback;
	}	
}
