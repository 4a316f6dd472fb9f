/*
 * Maps an AuthMethod to the shared authenticator instance that handles its login. GIS, GC and CG
 * all share the GIS authenticator, so state one of them keeps is seen by the others. A null method
 * or any unlisted method gets null, which callers must treat as "no login".
 */
package com.sollevel.conn;

import android.content.Context;

import com.sollevel.auth.Authenticator;
import com.sollevel.auth.devicescape.DSAuthenticator;
import com.sollevel.auth.fhis.FhisAuthenticator;
import com.sollevel.auth.flt1.FLT1Authenticator;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.types.AuthMethod;

/**
 * The authenticator of an access type. Each is a single instance, so the login and a later logoff
 * (or the logoff URL the login obtained) meet in the same object.
 */
public class AuthenticatorFactory
{
	/**
	 * Only static access is meant, so no instances are made.
	 */
	private AuthenticatorFactory()
	{
	}

	/**
	 * @return the authenticator, or null for an access type without a login (802.1x, Other)
	 */
	public static Authenticator getAuthenticator(AuthMethod authMethod, Context context)
	{
		// Checked before the switch because switching on a null enum reference throws a
		// NullPointerException.
		if (authMethod == null)
		{
			return null;
		}
		switch (authMethod)
		{
			// The three methods fall through to one case and get the same GisAuthenticator.
			case GIS:
			case GC:
			case CG:
				return GisAuthenticator.getInstance(context);
			case DS:
				return DSAuthenticator.getInstance(context);
			case FHIS:
				return FhisAuthenticator.getInstance(context);
			case FLT1:
				return FLT1Authenticator.getInstance(context);
			default:
				return null;
		}
	}
}
