/*
 * An immutable name and URL pair. The name is the key InflightUrlMap files it under.
 */
package com.sollevel.config;

/**
 * One URL of an in-flight (FLT1) portal, for example the URL that activates the device or the one
 * that checks the authentication. Read from the policy:
 * {@code <inflightUrl name="activateDevice" url="https://..."/>}.
 */
public class InflightUrl
{
    private final String name;
    private final String url;

    public InflightUrl(String name, String url)
    {
        this.name = name;
        this.url = url;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return name + "=" + url;
    }
}
