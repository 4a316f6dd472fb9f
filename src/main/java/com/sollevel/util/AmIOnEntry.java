/*
 * An immutable holder of one check target's URL, expected text and match type; every entry returns
 * the same fixed user agent.
 */
package com.sollevel.util;

/**
 * One AmIOn check target from the configuration: the URL to fetch and the text its body must
 * contain when the internet is reachable.
 */
public class AmIOnEntry
{
    private final String url;
    private final String response;
    private final String matchType;

    public AmIOnEntry(String url, String response, String matchType)
    {
        this.url = url;
        this.response = response;
        this.matchType = matchType;
    }

    public String getUrl()
    {
        return url;
    }

    public String getResponse()
    {
        return response;
    }

    public String getUserAgent()
    {
        return AmIOnConstants.USER_AGENT;
    }

    @Override
    public String toString()
    {
        // Fields print exactly as stored, so a null one appears as the text null.
        return String.format("AmIOnEntry[url=%s, response=%s, matchType=%s]", url, response, matchType);
    }
}
