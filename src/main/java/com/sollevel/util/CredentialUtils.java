/*
 * Decides whether a login can be attempted from the stored ActivationSettings and, optionally, the
 * connection's own credentials; it keeps no state.
 */
package com.sollevel.util;

import android.content.Context;

import com.sollevel.config.ActivationSettings;
import com.sollevel.conn.ConnectionCredentials;

/**
 * Checks on the user's login credentials.
 */
public final class CredentialUtils
{
    private CredentialUtils()
    {
    }

    /**
     * True when a login could be made with the stored credentials: a user name is stored, and a
     * password is known (from the connection's credentials or the stored settings) or can be
     * obtained dynamically.
     */
    public static boolean areCredentialsSet(Context context, ConnectionCredentials credentials)
    {
        ActivationSettings settings = ActivationSettings.getInstance(context);
        // Checked first: without a user name the result is false whatever the password state.
        if (StringUtils.isNullOrEmpty(settings.getUserName())) {
            return false;
        }
        // A password from either source is enough; null credentials just leave the stored password
        // to decide.
        boolean hasPassword = (credentials != null && !StringUtils.isNullOrEmpty(credentials.getPassword()))
                || !StringUtils.isNullOrEmpty(settings.getPassword());
        return hasPassword || settings.canDoDynamicPasswordAuth();
    }
}
