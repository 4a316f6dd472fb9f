/*
 * Stores attributes in a HashMap per record with no locking, so a record is filled and read on one
 * thread at a time.
 */
package com.sollevel.sqm;

import java.util.HashMap;

/**
 * Base of the SQM records: named string attributes, written into the record by the subclass.
 */
public abstract class AbstractSqmRecord
{
    /**
     * A HashMap accepts a null name and null values, so containsKey can be true while getAttribute
     * returns null.
     */
    private final HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * Null when the attribute was never set. Setting an attribute again replaces its value.
     */
    public String getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    public boolean containsKey(String name)
    {
        return attributes.containsKey(name);
    }
}
