/*
 * Carries the prefix, user name, domain and password a login uses, plus whether they came from an
 * API caller. Values are fixed at construction, and every string field is normalised there.
 * Readers such as ConnectionManager.getAuthCreds can therefore concatenate them without null
 * checks.
 */
package com.sollevel.conn;

import com.sollevel.util.StringUtils;

/**
 * The user credentials a connection logs in with: the ones activation stored, or ones an API
 * caller handed over for this connection (credentials from API), which are used as given.
 */
public class ConnectionCredentials
{
	private final String prefix;
	private final String userName;
	private final String domain;
	private final String password;
	private final boolean credentialsFromAPI;

	public ConnectionCredentials(String prefix, String userName, String domain, String password, boolean credentialsFromAPI)
	{
		// Every string goes through null2Empty, so all four getters, not only getPassword, give an
		// empty string where null was passed.
		this.prefix = StringUtils.null2Empty(prefix);
		this.userName = StringUtils.null2Empty(userName);
		this.domain = StringUtils.null2Empty(domain);
		this.password = StringUtils.null2Empty(password);
		this.credentialsFromAPI = credentialsFromAPI;
	}

	public String getDomain()
	{
		return domain;
	}

	/**
	 * Never null; empty when no password is known.
	 */
	public String getPassword()
	{
		return password;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isCredentialsFromAPI()
	{
		return credentialsFromAPI;
	}
}
