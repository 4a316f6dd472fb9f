/*
 * Holds six int values that identify an LTE cell, copied from a builder, and writes them as a flat
 * JSON object. Callers chain the add methods on an LteIdentityRecordBuilder and then call build().
 * LteRecordBuilder accepts only this type as the identity record, and CellRecord nests the JSON
 * under "id". It carries both areaCode and trackingAreaCode, and each is set and written on its
 * own.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Identity of an LTE cell: cell id, tracking area, country and network codes and the physical cell id. Written with short JSON keys.
 */
public class LteIdentityRecord extends Record
{
    private int cellId;
    private int areaCode;
    private int countryCode;
    private int networkCode;
    private int physicalCellId;
    private int trackingAreaCode;

    /**
     * Copies every builder field; any value whose add method was never called stays 0.
     */
    public LteIdentityRecord(LteIdentityRecordBuilder builder)
    {
        super(builder);

        cellId = builder.cellId;
        areaCode = builder.areaCode;
        countryCode = builder.countryCode;
        networkCode = builder.networkCode;
        physicalCellId = builder.physicalCellId;
        trackingAreaCode = builder.trackingAreaCode;
    }

    public static class LteIdentityRecordBuilder extends RecordBuilder
    {
        private int cellId;
        private int areaCode;
        private int countryCode;
        private int networkCode;
        private int physicalCellId;
        private int trackingAreaCode;

        /**
         * Each add method overwrites its field and returns this, so repeated calls keep the last
         * value.
         */
        public LteIdentityRecordBuilder addCellId(int value)
        {
            cellId = value;
            return this;
        }

        public LteIdentityRecordBuilder addAreaCode(int value)
        {
            areaCode = value;
            return this;
        }

        public LteIdentityRecordBuilder addCountryCode(int value)
        {
            countryCode = value;
            return this;
        }

        public LteIdentityRecordBuilder addNetworkCode(int value)
        {
            networkCode = value;
            return this;
        }

        public LteIdentityRecordBuilder addPhysicalCellId(int value)
        {
            physicalCellId = value;
            return this;
        }

        /**
         * Independent of addAreaCode: setting one does not fill the other, so "ac" and "tac" can
         * differ and either can be 0.
         */
        public LteIdentityRecordBuilder addTrackingAreaCode(int value)
        {
            trackingAreaCode = value;
            return this;
        }

        public LteIdentityRecord build()
        {
            return new LteIdentityRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // "ci", "ac", "cc" and "nc" match the GSM and WCDMA identity keys, and "pci" matches
        // WCDMA. For example, a builder given addCellId(9) and addTrackingAreaCode(5) gives
        // {"ci":9,"ac":0,"cc":0,"nc":0,"pci":0,"tac":5}. A JSONException from put is caught and
        // the partial object is returned.
        try
        {
            jo.put("ci", cellId);
            jo.put("ac", areaCode);
            jo.put("cc", countryCode);
            jo.put("nc", networkCode);
            jo.put("pci", physicalCellId);
            jo.put("tac", trackingAreaCode);
        }
        catch (JSONException je)
        {
            Logger.e("OM.LteIdentityRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
