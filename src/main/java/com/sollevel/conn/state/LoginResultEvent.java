/*
 * All values are fixed at construction: the login result code, the authentication method, a list
 * of failover error codes and whether the credentials came from an API.
 */
package com.sollevel.conn.state;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectionMode;

import java.util.List;

/**
 * Carries the result of a login attempt
 */
public class LoginResultEvent extends ConnectionEvent
{

	protected final int loginResult;
	protected final AuthMethod authMethod;
	/**
	 * Kept as the caller's list rather than a copy, so later changes to it show through
	 * getFailoverErrorList.
	 */
	private final List<Integer> failoverErrorList;
	private final boolean credFromApi;

	public boolean IsCredFromApi() {
        return credFromApi;
    }

	public LoginResultEvent(int loginResult, AuthMethod authMethod, ConnectionMode plugin, WlanNetwork networkId, List<Integer> failoverErrorList,boolean credFromApi)
	{
		super(plugin, networkId);
		this.loginResult = loginResult;
		this.authMethod = authMethod;
		this.failoverErrorList = failoverErrorList;
		this.credFromApi = credFromApi;
	}
	
	public AuthMethod getAuthMethod()
	{
		return authMethod;
	}

	public List<Integer> getFailoverErrorList()
	{
		return failoverErrorList;
	}

	public int getLoginResult()
	{
		return loginResult;
	}
}
