/*
 * Insertion ordered, so iterating the map follows the order in which the URLs were added.
 */
package com.sollevel.config;

import java.util.LinkedHashMap;

/**
 * The in-flight portal URLs of one SSID, keyed by their name (see {@link InflightUrl}). A network
 * that has such a map is served by an in-flight service instead of a plain am-i-on check.
 */
public class InflightUrlMap extends LinkedHashMap<String, InflightUrl>
{
    private static final long serialVersionUID = 1L;

    /**
     * A second URL with the same name replaces the first but keeps the first one's place in the
     * iteration order.
     */
    public void add(InflightUrl url)
    {
        put(url.getName(), url);
    }

    /**
     * The URL with this name, or null when the map has none.
     */
    public InflightUrl getUrl(String name)
    {
        return get(name);
    }
}
