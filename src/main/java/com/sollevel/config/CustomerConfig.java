/*
 * Answers customer-level questions by asking the ConfigManager built from the Context held in a
 * lazily created, process-wide instance.
 */
package com.sollevel.config;

import android.content.Context;

/**
 * Settings of the customer (company) the profile belongs to.
 */
public class CustomerConfig
{
    private static CustomerConfig instance;

    private final Context context;

    private CustomerConfig(Context context)
    {
        this.context = context;
    }

    public static synchronized CustomerConfig getInstance(Context context)
    {
        // Only the Context of the first call is kept. Later callers get the same instance whatever
        // Context they pass.
        if (instance == null)
        {
            instance = new CustomerConfig(context);
        }
        return instance;
    }

    /**
     * True when the profile marks the customer as a beta customer (profile attribute beta="true").
     */
    public boolean isBetaCustomer()
    {
        return ConfigManager.getInstance(context).isBetaCustomer();
    }
}
