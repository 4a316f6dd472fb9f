/*
 * Wraps a list of NetworkRecord entries and converts it to and from a JSON array with one object
 * per network, delegating each element to NetworkRecord. It serializes through getJSONArray.
 * getJSONObject returns null, so Record.toEncoded yields an empty string for this type.
 */
package com.sollevel.cellinfo.record;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkListRecord extends Record
{
    private List<NetworkRecord> networks;

    public NetworkListRecord(NetworkListRecordBuilder builder)
    {
        super(builder);

        networks = builder.networks;
    }

    public static class NetworkListRecordBuilder extends RecordBuilder
    {
        private List<NetworkRecord> networks;

        public NetworkListRecordBuilder()
        {
            // Starts with an empty list, so build works without addNetworkList.
            networks = new ArrayList<>();
        }

        public NetworkListRecordBuilder addNetworkList(List<NetworkRecord> networks)
        {
            // Stores the given list itself rather than a copy.
            this.networks = networks;
            return this;
        }

        public NetworkListRecord build()
        {
            return new NetworkListRecord(this);
        }
    }

    public static NetworkListRecord fromJson(JSONArray json)
    {
        NetworkListRecord networkListRecord = null;
        // An empty array is treated like null and gives null rather than an empty record.
        if (json != null && json.length() > 0)
        {
            NetworkListRecordBuilder builder = (NetworkListRecordBuilder) RecordFactory.createBuilder(RecordFactory.NETWORK_LIST_RECORD);
            List<NetworkRecord> recordList = new ArrayList<>();
            for (int i = 0; i < json.length(); i++)
            {
                // A non-object element makes optJSONObject return null, which
                // NetworkRecord.fromJson turns into a null entry, so list positions match the
                // array.
                recordList.add(NetworkRecord.fromJson(json.optJSONObject(i)));
            }

            builder.addNetworkList(recordList);
            networkListRecord = builder.build();
        }

        return networkListRecord;
    }

    public JSONArray getJSONArray()
    {
        JSONArray networkJSONArray = new JSONArray();

        for (int i = 0; i < networks.size(); i++)
        {
            // Null entries are written as JSONObject.NULL, keeping the array length and order
            // equal to the list.
            networkJSONArray.put(networks.get(i) == null ? JSONObject.NULL : networks.get(i).getJSONObject());
        }

        return networkJSONArray;
    }

    @Override
    public JSONObject getJSONObject()
    {
        return null;
    }
}
