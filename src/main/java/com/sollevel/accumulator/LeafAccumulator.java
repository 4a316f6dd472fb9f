/*
 * A leaf with a fixed name and a changeable value, both read and written under the leaf's lock,
 * which addTo writes into its parent's JSON object.
 */
package com.sollevel.accumulator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name and a string value, for example ("ConnectionStartMillis", "1500000000000").
 */
public class LeafAccumulator extends RecordItem
{
    private String value;

    public LeafAccumulator(String name, String value)
    {
        super(name);
        this.value = value;
    }

    public synchronized String getValue()
    {
        return value;
    }

    /**
     * Package-private, so outside this package a value is set only through the constructor.
     */
    synchronized void setValue(String value)
    {
        this.value = value;
    }

    @Override
    void addTo(JSONObject parent) throws JSONException
    {
        // A null value is written as JSON null.
        String v = getValue();
        parent.accumulate(String.valueOf(name), v == null ? JSONObject.NULL : v);
    }

    @Override
    public String toString()
    {
        return name + "=" + getValue();
    }
}
