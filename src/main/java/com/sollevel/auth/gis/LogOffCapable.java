package com.sollevel.auth.gis;

/**
 * An authenticator whose login hands out a URL to log off with later.
 */
public interface LogOffCapable
{
	/**
	 * The logoff URL of the last successful login, or null when it gave none.
	 */
	String getLogOffURL();
}
