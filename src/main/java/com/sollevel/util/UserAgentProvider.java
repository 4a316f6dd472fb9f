/*
 * Reads the http.agent system property on every call and falls back to
 * AmIOnConstants.DEFAULT_USER_AGENT when it is null or empty.
 */
package com.sollevel.util;

/**
 * The device's default HTTP user agent (the system property http.agent, for example
 * "Dalvik/2.1.0 (Linux; U; Android 14; Pixel 8 Build/...)").
 */
public final class UserAgentProvider
{
    private UserAgentProvider()
    {
    }

    public static String getUserAgent()
    {
        String agent = System.getProperty("http.agent");
        return StringUtils.isNullOrEmpty(agent) ? AmIOnConstants.DEFAULT_USER_AGENT : agent;
    }
}
