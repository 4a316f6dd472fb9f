/*
 * Reads and writes activation data in one SharedPreferences file through a single process-wide
 * instance. Each setter opens an editor, puts its values and calls commit, which writes to disk
 * before returning; each getter reads straight from the preferences with a fixed default.
 * ClientConfig.setClientID records the client-id time through the package-private
 * setClientIDTimestamp. When a key was never written, string getters return the empty string,
 * isAutoAssignedCredentials returns false and isUsingWifiA returns true.
 */
package com.sollevel.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.StringUtils;

/**
 * The user's credentials from activation, and which of the two Wi-Fi databases is in use. Kept in
 * the private SharedPreferences file "activation_settings", so they survive a restart.
 */
public class ActivationSettings
{
    private static final String PREFS_NAME = "activation_settings";

    private static final String KEY_PREFIX = "prefix";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTO_ASSIGNED = "autoAssignedCredentials";
    private static final String KEY_CRED_TYPE = "credType";
    private static final String KEY_ACTIVATION_EMAIL = "activationEmail";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_CLIENT_ID_TIMESTAMP = "clientIdTimestamp";
    private static final String KEY_USING_WIFI_A = "usingWifiA";

    /**
     * Created on the first getInstance call, using that call's Context; Contexts passed to later
     * calls are ignored.
     */
    private static ActivationSettings instance;

    private final SharedPreferences prefs;

    private ActivationSettings(Context context)
    {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads racing on the first call still end up sharing one instance and
     * one preferences object.
     */
    public static synchronized ActivationSettings getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ActivationSettings(context);
        }
        return instance;
    }

    /**
     * Stores the user's identity. autoAssigned is true when the activation server assigned these
     * credentials rather than the user typing them.
     */
    public void setCredentials(String prefix, String userName, String domain, boolean autoAssigned)
    {
        // All four values go into one editor and one commit, so they are stored together rather
        // than key by key.
        prefs.edit()
                .putString(KEY_PREFIX, StringUtils.null2Empty(prefix))
                .putString(KEY_USER_NAME, StringUtils.null2Empty(userName))
                .putString(KEY_DOMAIN, StringUtils.null2Empty(domain))
                .putBoolean(KEY_AUTO_ASSIGNED, autoAssigned)
                .commit();
    }

    public void setPassword(String password)
    {
        // Writes only the password key; the identity stored by setCredentials is left as it was.
        prefs.edit().putString(KEY_PASSWORD, StringUtils.null2Empty(password)).commit();
    }

    /**
     * Stores what a dynamic (one-time) password login needs: the credential type, the e-mail the
     * device was activated with, the secret and the auth token.
     */
    public void setDynamicCredData(String credType, String activationEmail, String secret, String authToken)
    {
        // The four values share one commit, so a reader never sees a new secret paired with an old
        // auth token from an earlier call.
        prefs.edit()
                .putString(KEY_CRED_TYPE, StringUtils.null2Empty(credType))
                .putString(KEY_ACTIVATION_EMAIL, StringUtils.null2Empty(activationEmail))
                .putString(KEY_SECRET, StringUtils.null2Empty(secret))
                .putString(KEY_AUTH_TOKEN, StringUtils.null2Empty(authToken))
                .commit();
    }

    public String getPrefix()
    {
        return prefs.getString(KEY_PREFIX, "");
    }

    public String getUserName()
    {
        return prefs.getString(KEY_USER_NAME, "");
    }

    public String getDomain()
    {
        return prefs.getString(KEY_DOMAIN, "");
    }

    public String getPassword()
    {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public boolean isAutoAssignedCredentials()
    {
        return prefs.getBoolean(KEY_AUTO_ASSIGNED, false);
    }

    public String getActivationEmail()
    {
        return prefs.getString(KEY_ACTIVATION_EMAIL, "");
    }

    public String getSecret()
    {
        return prefs.getString(KEY_SECRET, "");
    }

    /**
     * A one-time password can be made only when activation gave a secret to derive it from.
     */
    public boolean canDoDynamicPasswordAuth()
    {
        // getSecret returns the empty string when no secret was ever stored, so this is false
        // until setDynamicCredData has stored a secret.
        return !StringUtils.isNullOrEmpty(getSecret());
    }

    /**
     * When the client id was assigned, in milliseconds since the epoch; empty before activation.
     */
    public String getClientIDTimestamp()
    {
        return prefs.getString(KEY_CLIENT_ID_TIMESTAMP, "");
    }

    /**
     * Package-private and set from ClientConfig.setClientID. The long is stored as its decimal
     * text, which is why getClientIDTimestamp returns a String.
     */
    void setClientIDTimestamp(long millis)
    {
        prefs.edit().putString(KEY_CLIENT_ID_TIMESTAMP, Long.toString(millis)).commit();
    }

    /**
     * True when wifi_a.db is the database queried, false when it is wifi_b.db.
     */
    public boolean isUsingWifiA()
    {
        // Defaults to true, so wifi_a.db is the database queried until setUsingWifiA is first
        // called.
        return prefs.getBoolean(KEY_USING_WIFI_A, true);
    }

    public void setUsingWifiA(boolean usingWifiA)
    {
        prefs.edit().putBoolean(KEY_USING_WIFI_A, usingWifiA).commit();
    }
}
