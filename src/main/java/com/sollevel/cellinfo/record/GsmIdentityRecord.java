/*
 * Holds four int values that identify a GSM cell, copied from a builder, and writes them as a flat
 * JSON object. A caller chains the add methods on a GsmIdentityRecordBuilder and calls build().
 * GsmRecordBuilder accepts only this type as the identity record, and CellRecord nests its JSON
 * under "id".
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Identity of a GSM cell: cell id, location area code, country and network codes. Written with short JSON keys.
 */
public class GsmIdentityRecord extends Record
{
    private int cellId;
    private int areaCode;
    private int countryCode;
    private int networkCode;

    /**
     * Copies each builder field; values that were never set stay at Java's int default of 0.
     */
    public GsmIdentityRecord(GsmIdentityRecordBuilder builder)
    {
        super(builder);

        cellId = builder.cellId;
        areaCode = builder.areaCode;
        countryCode = builder.countryCode;
        networkCode = builder.networkCode;
    }

    public static class GsmIdentityRecordBuilder extends RecordBuilder
    {
        private int cellId;
        private int areaCode;
        private int countryCode;
        private int networkCode;

        /**
         * Each add method overwrites one field and returns this for chaining, so the last call for
         * a field wins.
         */
        public GsmIdentityRecordBuilder addCellId(int value)
        {
            cellId = value;
            return this;
        }

        public GsmIdentityRecordBuilder addAreaCode(int value)
        {
            areaCode = value;
            return this;
        }

        public GsmIdentityRecordBuilder addCountryCode(int value)
        {
            countryCode = value;
            return this;
        }

        public GsmIdentityRecordBuilder addNetworkCode(int value)
        {
            networkCode = value;
            return this;
        }

        public GsmIdentityRecord build()
        {
            return new GsmIdentityRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // The keys "ci", "ac", "cc" and "nc" are shared with the LTE and WCDMA identity records. A
        // builder given only addCellId(42) produces {"ci":42,"ac":0,"cc":0,"nc":0}, and a
        // JSONException from put is caught so the object is still returned.
        try
        {
            jo.put("ci", cellId);
            jo.put("ac", areaCode);
            jo.put("cc", countryCode);
            jo.put("nc", networkCode);
        }
        catch (JSONException je)
        {
            Logger.e("OM.GsmIdentityRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
