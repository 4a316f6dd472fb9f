/*
 * A thin wrapper over one SharedPreferences file keyed by network name. load opens the file, and
 * the other two methods write or read single strings.
 */
package com.sollevel.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logoff URL a captive portal gave at login, per network, so the later logout can use it. Kept
 * in the private SharedPreferences file "logoff_urls".
 */
public class LogoffUrlConfig
{
    private static final String PREFS_NAME = "logoff_urls";

    /**
     * Null until load runs. add and getLogOffUrl throw NullPointerException before that.
     */
    private SharedPreferences prefs;

    /**
     * Opens the stored URLs. Must be called before add or getLogOffUrl.
     */
    public void load(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the logoff URL of a network, replacing an earlier one.
     */
    public void add(String network, String url)
    {
        // commit writes synchronously, so the URL is on disk before add returns, and the calling
        // thread waits for the write.
        prefs.edit().putString(network, url).commit();
    }

    /**
     * The logoff URL stored for a network, or null when none is.
     */
    public String getLogOffUrl(String network)
    {
        return prefs.getString(network, null);
    }
}
