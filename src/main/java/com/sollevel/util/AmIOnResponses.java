/*
 * Holds one fixed marker string behind a static getter; the private constructor keeps the class
 * from being instantiated.
 */
package com.sollevel.util;

/**
 * The text the configured default AmIOn URL (ConfigManager.getAmIOnUrl) returns in its body when
 * the internet is reachable. A captive portal or walled garden answers with its own page, which
 * does not contain it.
 */
public final class AmIOnResponses
{
    private static final String AM_I_ON_RESPONSE = "OM-AmIOn: online";

    private AmIOnResponses()
    {
    }

    public static String getAmIOnResponse()
    {
        return AM_I_ON_RESPONSE;
    }
}
