/*
 * Exposes the activation client id to callers that must not send the placeholder. It keeps the
 * first Context it is given and asks ClientConfig on each call, so an id stored after activation
 * is picked up without a new instance.
 */
package com.sollevel.config;

import android.content.Context;

/**
 * The identity this client presents to services that need a client id, such as dynamic password
 * logins.
 */
public class ClientIdentity
{
    private static ClientIdentity instance;

    private final Context context;

    private ClientIdentity(Context context)
    {
        this.context = context;
    }

    public static synchronized ClientIdentity getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ClientIdentity(context);
        }
        return instance;
    }

    /**
     * The client id from activation, or null while the client still has the default id.
     */
    public String getValidClientId()
    {
        ClientConfig config = ClientConfig.getInstance(context);
        // For example, a stored "0" or an empty id gives null.
        return config.isDefaultClientId() ? null : config.getClientID();
    }
}
