package com.sollevel.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The logoff URL a captive portal gave at login, per network, so the later logout can use it. Kept
 * in the private SharedPreferences file "logoff_urls".
 */
public class LogoffUrlConfig
{
    private static final String PREFS_NAME = "logoff_urls";

    private final Map<String, String> urls = new HashMap<String, String>();
    private SharedPreferences prefs;

    /**
     * Reads the stored URLs. Must be called before add or getLogOffUrl.
     */
    public void load(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        urls.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            if (entry.getValue() instanceof String)
            {
                urls.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /**
     * Stores the logoff URL of a network, replacing an earlier one.
     */
    public void add(String network, String url)
    {
        urls.put(network, url);
        prefs.edit().putString(network, url).commit();
    }

    /**
     * The logoff URL stored for a network, or null when none is.
     */
    public String getLogOffUrl(String network)
    {
        return urls.get(network);
    }
}
