/*
 * Holds five int values that identify a CDMA cell, copies them once from a builder and writes them
 * as a flat JSON object. Callers fill a CdmaIdentityRecordBuilder through chained add calls and
 * then call build(), which passes the builder to the constructor. CdmaRecordBuilder takes this
 * class as its identity type, so its JSON ends up nested under "id" in a CdmaRecord.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Identity of a CDMA cell: base station, network and system ids and the base station position. Written with short JSON keys.
 */
public class CdmaIdentityRecord extends Record
{
    private int baseStationId;
    private int networkId;
    private int systemId;
    private int latitude;
    private int longitude;

    /**
     * Copies every builder field, and the builder's fields are ints, so a value whose add method
     * was never called arrives as 0.
     */
    public CdmaIdentityRecord(CdmaIdentityRecordBuilder builder)
    {
        super(builder);

        baseStationId = builder.baseStationId;
        networkId = builder.networkId;
        systemId = builder.systemId;
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    public static class CdmaIdentityRecordBuilder extends RecordBuilder
    {
        private int baseStationId;
        private int networkId;
        private int systemId;
        private int latitude;
        private int longitude;

        /**
         * Each add method overwrites its field and returns this, so calling one twice keeps the
         * last value.
         */
        public CdmaIdentityRecordBuilder addBaseStationId(int value)
        {
            baseStationId = value;
            return this;
        }

        public CdmaIdentityRecordBuilder addNetworkId(int value)
        {
            networkId = value;
            return this;
        }

        public CdmaIdentityRecordBuilder addSystemId(int value)
        {
            systemId = value;
            return this;
        }

        public CdmaIdentityRecordBuilder addLatitude(int value)
        {
            latitude = value;
            return this;
        }

        public CdmaIdentityRecordBuilder addLongitude(int value)
        {
            longitude = value;
            return this;
        }

        public CdmaIdentityRecord build()
        {
            return new CdmaIdentityRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // put declares JSONException, so the catch is needed, and the object is still returned
        // with whatever keys were put before a throw. For example, a builder given only
        // addNetworkId(7) yields {"bs":0,"ni":7,"si":0,"la":0,"lo":0}.
        try
        {
            jo.put("bs", baseStationId);
            jo.put("ni", networkId);
            jo.put("si", systemId);
            jo.put("la", latitude);
            jo.put("lo", longitude);
        }
        catch (JSONException je)
        {
            Logger.e("OM.CdmaIdentityRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
