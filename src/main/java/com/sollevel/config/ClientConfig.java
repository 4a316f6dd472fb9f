/*
 * Stores client state in one SharedPreferences file through a process-wide instance created from
 * the first Context passed. Getters read the preferences on every call with fixed defaults, so a
 * value written by any setter is seen at once, and setters commit synchronously. setClientID also
 * stamps the assignment time into ActivationSettings, which ties the two files together.
 * ClientIdentity reads the id back through isDefaultClientId.
 */
package com.sollevel.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * State of this SDK client: the SDK key given at initialisation, the client (dialer) id and the
 * activation state from activation, and the log upload back-off. Kept in the private
 * SharedPreferences file "client_config".
 *
 * Activation states: 0 not activated, 2 activated, 3 suspended.
 */
public class ClientConfig
{
    private static final String PREFS_NAME = "client_config";

    private static final String KEY_SDK_KEY = "sdkKey";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_ACTIVATED_STATE = "activatedState";
    private static final String KEY_JSON_LOG_DNCS = "jsonLogDncs";

    /** The client id before activation assigns one */
    public static final String DEFAULT_CLIENT_ID = "0";

    private static ClientConfig instance;

    /**
     * Kept for isWiFiOnly, which asks the PackageManager on every call instead of storing the
     * answer.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private ClientConfig(Context context)
    {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ClientConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ClientConfig(context);
        }
        return instance;
    }

    public String getSDKKey()
    {
        return prefs.getString(KEY_SDK_KEY, "");
    }

    public void setSDKKey(String sdkKey)
    {
        prefs.edit().putString(KEY_SDK_KEY, sdkKey).commit();
    }

    public String getClientID()
    {
        return prefs.getString(KEY_CLIENT_ID, DEFAULT_CLIENT_ID);
    }

    /**
     * Stores the client id assigned at activation and notes when it was assigned.
     */
    public static void setClientID(Context context, String clientId)
    {
        // The id and its timestamp are two commits to two files, with the id stored first. The
        // timestamp is refreshed on every call, even when the same id is stored again.
        getInstance(context).prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
        ActivationSettings.getInstance(context).setClientIDTimestamp(System.currentTimeMillis());
    }

    public boolean isDefaultClientId()
    {
        String clientId = getClientID();
        // Treats "0", the empty string and null alike: each means activation has not yet assigned
        // an id.
        return clientId == null || clientId.length() == 0 || DEFAULT_CLIENT_ID.equals(clientId);
    }

    public int getAppActivatedState()
    {
        return prefs.getInt(KEY_ACTIVATED_STATE, 0);
    }

    public void setActivatedState(int state)
    {
        prefs.edit().putInt(KEY_ACTIVATED_STATE, state).commit();
    }

    /**
     * True on a device without a mobile radio, where no cellular data is collected.
     */
    public boolean isWiFiOnly()
    {
        PackageManager pm = context.getPackageManager();
        // A missing PackageManager is answered as Wi-Fi only, just like a device that lacks the
        // telephony feature.
        return pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Time (milliseconds since the epoch) before which no log is uploaded; 0 for none.
     */
    public long getJsonLogDncs()
    {
        return prefs.getLong(KEY_JSON_LOG_DNCS, 0L);
    }

    public void setJsonLogDncs(long dncs)
    {
        prefs.edit().putLong(KEY_JSON_LOG_DNCS, dncs).commit();
    }
}
