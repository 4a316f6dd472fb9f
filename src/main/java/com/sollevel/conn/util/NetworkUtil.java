/*
 * Static conversions between access type text and AuthMethod, plus a Wi-Fi type test. The spelled
 * aliases are handled in both directions, so FLT1 and X8021 are read from and written back as
 * "FLT.1" and "8021x".
 */
package com.sollevel.conn.util;

import com.sollevel.types.AuthMethod;

/**
 * Names of network access types: the authMethod text of a directory record ("GIS", "DS", ...) to
 * AuthMethod and back, and network type names.
 */
public class NetworkUtil
{
	private NetworkUtil()
	{
	}

	/**
	 * The access type named by a directory record's authMethod, case ignored. "FLT.1" and
	 * "8021x" are accepted for FLT1 and X8021. Null, empty or unknown text is Other.
	 */
	public static AuthMethod getAccessType(String authMethod)
	{
		AuthMethod result = AuthMethod.Other;
		if (authMethod != null)
		{
			// Trimming first lets " FLT.1 " match. Aliases are rewritten to the enum constant
			// names before the case-insensitive search, e.g. "802.1x" becomes "X8021".
			String name = authMethod.trim();
			if (name.equalsIgnoreCase("FLT.1"))
			{
				name = "FLT1";
			}
			else if (name.equalsIgnoreCase("8021x") || name.equalsIgnoreCase("802.1x"))
			{
				name = "X8021";
			}
			// A name that matches no constant leaves result at Other.
			for (AuthMethod method : AuthMethod.values())
			{
				if (method.name().equalsIgnoreCase(name))
				{
					result = method;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The access procedure logged with an authentication: the access type's name as the
	 * directory writes it, "open" for a network without a login.
	 */
	public static String getAccessProcedure(AuthMethod authMethod)
	{
		if (authMethod == null)
		{
			return "open";
		}
		// Null and Other both come out as "open"; any other constant uses its enum name, e.g. GIS
		// gives "GIS".
		switch (authMethod)
		{
			case FLT1:
				return "FLT.1";
			case X8021:
				return "8021x";
			case Other:
				return "open";
			default:
				return authMethod.name();
		}
	}

	/**
	 * True for the Wi-Fi network type name ("wifi", case ignored), false for "mobile" and others.
	 */
	public static boolean isWiFiType(String networkType)
	{
		// The literal is the receiver, so a null type gives false instead of throwing.
		return "wifi".equalsIgnoreCase(networkType);
	}
}
