/*
 * Holds an ordered list of leaves and child nodes under the node's own lock and writes it
 * recursively into org.json objects. Leaves are found and replaced by name through indexOfLeaf,
 * while child nodes are matched by identity on insert and by name on lookup, so same-named
 * children coexist. toString builds a fresh JSONObject root and lets addTo walk the tree.
 */
package com.sollevel.accumulator;

import com.sollevel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node of the diagnostics tree that the connection states fill while a connection runs:
 * leaf values (timestamps, codes, URLs) and child accumulators (one per AmIOn trace, DHCP info,
 * authentication attempt, ...). Children keep the order they were added in and several children may
 * share a name; a leaf name is unique within its node, adding it again replaces the value.
 * toString gives the tree as JSON text, {"name": {...}}, which the log collector writes to
 * accumulator.json.
 */
public class Accumulator extends RecordItem
{
    private static final String TAG = "OM.Accumulator";

    /**
     * Leaves and children share this one list; every lookup scans it from the start, so its cost
     * grows with the node's size.
     */
    private final List<RecordItem> items = new ArrayList<RecordItem>();

    public Accumulator(String name)
    {
        super(name);
    }

    /**
     * Adds a child node. Adding the same node a second time has no effect.
     */
    public synchronized void addAccumulator(Accumulator accumulator)
    {
        // contains uses equals, which neither RecordItem nor Accumulator overrides, so this is an
        // identity check; the node is also kept from holding itself as a direct child.
        if (accumulator != null && accumulator != this && !items.contains(accumulator)) {
            items.add(accumulator);
        }
    }

    /**
     * Adds a leaf value. A leaf with the same name is replaced in its place.
     */
    public synchronized void addLeafAccumulator(LeafAccumulator leaf)
    {
        if (leaf == null) {
            return;
        }
        // Replacing at the same index keeps the leaf's position, e.g. items [a=1, child, b=2] plus
        // a new leaf a=3 give [a=3, child, b=2].
        int index = indexOfLeaf(leaf.getName());
        if (index >= 0) {
            items.set(index, leaf);
        } else {
            items.add(leaf);
        }
    }

    /**
     * @return the first child accumulator with this name, or null
     */
    public synchronized Accumulator getAccumulator(String name)
    {
        for (RecordItem item : items) {
            if (item instanceof Accumulator && sameName(item, name)) {
                return (Accumulator) item;
            }
        }
        return null;
    }

    /**
     * @return every child accumulator with this name, in the order added; empty when there is none
     */
    public synchronized List<Accumulator> getAllAccumulators(String name)
    {
        // A new list on each call, so callers may change it without touching the node.
        List<Accumulator> result = new ArrayList<Accumulator>();
        for (RecordItem item : items) {
            if (item instanceof Accumulator && sameName(item, name)) {
                result.add((Accumulator) item);
            }
        }
        return result;
    }

    /**
     * @return a copy of the items of this node (leaves and child accumulators) in the order added
     */
    public synchronized List<RecordItem> getList()
    {
        // Copied under the lock so callers can iterate without holding it; the items in the copy
        // are the same objects the node holds.
        return new ArrayList<RecordItem>(items);
    }

    /**
     * @return the value of the leaf with this name, or null when there is none
     */
    public synchronized String getValue(String name)
    {
        int index = indexOfLeaf(name);
        // The cast holds because indexOfLeaf only returns positions of LeafAccumulator items.
        return (index >= 0) ? ((LeafAccumulator) items.get(index)).getValue() : null;
    }

    /**
     * Sets the value of the leaf with this name, adding the leaf when there is none yet.
     */
    public synchronized void updateValue(String name, String value)
    {
        // Unlike addLeafAccumulator, this changes an existing leaf object in place, so anyone
        // holding that leaf sees the new value.
        int index = indexOfLeaf(name);
        if (index >= 0) {
            ((LeafAccumulator) items.get(index)).setValue(value);
        } else {
            items.add(new LeafAccumulator(name, value));
        }
    }

    /**
     * Returns the first leaf position with the name, or -1; child accumulators are skipped, so a
     * leaf and a child may share a name.
     */
    private int indexOfLeaf(String name)
    {
        for (int i = 0; i < items.size(); i++) {
            RecordItem item = items.get(i);
            if (item instanceof LeafAccumulator && sameName(item, name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sameName(RecordItem item, String name)
    {
        // A null name matches only items whose name is also null.
        return (name == null) ? item.getName() == null : name.equals(item.getName());
    }

    @Override
    synchronized void addTo(JSONObject parent) throws JSONException
    {
        JSONObject json = new JSONObject();
        // Each item writes itself into this node's object, and child accumulators recurse through
        // their own addTo.
        for (RecordItem item : items) {
            item.addTo(json);
        }
        // accumulate turns a second value under the same key into a JSON array, so repeated child
        // names come out as a list; String.valueOf makes a null name the key "null".
        parent.accumulate(String.valueOf(name), json);
    }

    /**
     * @return the tree as JSON text: {"name": {"leaf": "value", "child": {...}, "repeated": [{...}, {...}]}}
     */
    @Override
    public String toString()
    {
        try {
            JSONObject root = new JSONObject();
            addTo(root);
            return root.toString();
        } catch (JSONException e) {
            // A JSON failure is logged and yields an empty object, so callers still get JSON text.
            Logger.e(TAG, "JSON error: ", e.getMessage());
            return "{}";
        }
    }
}
