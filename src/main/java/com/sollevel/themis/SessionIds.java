/*
 * Hands out session ids from a long counter stored under one preference key: every call reads it,
 * adds one and writes it back, so each call gets the next number as a decimal string.
 */
package com.sollevel.themis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session ids of themis probe logins: a counter kept in the app's preferences, so ids stay unique
 * across restarts.
 */
public class SessionIds
{
	private static final String PREFS = "themis";
	private static final String KEY_SESSION_ID = "probeSessionId";

	/**
	 * Advances the counter and returns the new id.
	 */
	public static synchronized String getIncrementedSessionId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long id = prefs.getLong(KEY_SESSION_ID, 0) + 1;
		// apply updates the in-memory preferences at once and writes to disk later, so the next
		// call already reads the new value; synchronized keeps two callers from getting the same
		// id.
		prefs.edit().putLong(KEY_SESSION_ID, id).apply();
		return String.valueOf(id);
	}
}
