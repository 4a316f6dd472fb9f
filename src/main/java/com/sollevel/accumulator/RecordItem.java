/*
 * Abstract base holding an item's name, fixed at construction and possibly null; the
 * package-private addTo lets Accumulator write leaves and children the same way without exposing
 * JSON writing outside the package.
 */
package com.sollevel.accumulator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named entry of an accumulator tree: either a LeafAccumulator (a name and a string value) or an
 * Accumulator (a name and a list of further items).
 */
public abstract class RecordItem
{
    protected final String name;

    protected RecordItem(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Adds this item to the JSON object of its parent under its name. A name used more than once
     * becomes a JSON array holding every value in the order added.
     */
    abstract void addTo(JSONObject parent) throws JSONException;
}
