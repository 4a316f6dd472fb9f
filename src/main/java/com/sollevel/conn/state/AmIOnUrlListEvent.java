/*
 * Carries the list of am-I-on entries to test on a WLAN network, and whether this is a retry. The
 * timeout and auto-redirect settings are not constructor arguments. They stay null and false until
 * their setters are called.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class AmIOnUrlListEvent extends ConnectionEvent
{
	private TimeoutConfig timeout;
	private boolean autoRedirectEnabled;
	private List<AmIOnEntry> amIOnUrlList;
	private boolean retry;
	
	public AmIOnUrlListEvent(List<AmIOnEntry> amIOnUrlList, ConnectionMode mode, WlanNetwork networkId, boolean retry)
	{
		super(mode, networkId);
		this.amIOnUrlList = amIOnUrlList;
		this.retry = retry;
	}
	
	public List<AmIOnEntry> getAmIOnUrlList()
	{
		return amIOnUrlList;
	}
	
	public boolean isRetry()
	{
		return retry;
	}

	public void setAutoRedirectEnabled(boolean autoRedirectEnabled)
	{
		this.autoRedirectEnabled = autoRedirectEnabled;
	}

	public void setTimeout(TimeoutConfig timeout)
	{
		this.timeout = timeout;
	}

}
