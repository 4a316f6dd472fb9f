/*
 * Holds six int values that identify a WCDMA cell, copied from a builder, and writes them as a
 * flat JSON object. Callers chain the add methods on a WcdmaIdentityRecordBuilder and call
 * build(). WcdmaRecordBuilder accepts only this type as the identity record, and CellRecord nests
 * its JSON under "id". Compared with the LTE identity it writes the scrambling code as "sc" and
 * has no tracking area code.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Identity of a WCDMA cell: cell id, location area, country and network codes, the primary scrambling
 * code and the physical cell id. Written with short JSON keys.
 */
public class WcdmaIdentityRecord extends Record
{
    private int cellId;
    private int areaCode;
    private int countryCode;
    private int networkCode;
    private int physicalCellId;
    private int scramblingCode;

    /**
     * Copies every builder field; any value that was never set stays 0.
     */
    public WcdmaIdentityRecord(WcdmaIdentityRecordBuilder builder)
    {
        super(builder);

        cellId = builder.cellId;
        areaCode = builder.areaCode;
        countryCode = builder.countryCode;
        networkCode = builder.networkCode;
        physicalCellId = builder.physicalCellId;
        scramblingCode = builder.scramblingCode;
    }

    public static class WcdmaIdentityRecordBuilder extends RecordBuilder
    {
        private int cellId;
        private int areaCode;
        private int countryCode;
        private int networkCode;
        private int physicalCellId;
        private int scramblingCode;

        /**
         * Each add method overwrites one field and returns this, so the last call for a field
         * wins.
         */
        public WcdmaIdentityRecordBuilder addCellId(int value)
        {
            cellId = value;
            return this;
        }

        public WcdmaIdentityRecordBuilder addAreaCode(int value)
        {
            areaCode = value;
            return this;
        }

        public WcdmaIdentityRecordBuilder addCountryCode(int value)
        {
            countryCode = value;
            return this;
        }

        public WcdmaIdentityRecordBuilder addNetworkCode(int value)
        {
            networkCode = value;
            return this;
        }

        public WcdmaIdentityRecordBuilder addPhysicalCellId(int value)
        {
            physicalCellId = value;
            return this;
        }

        /**
         * Independent of addPhysicalCellId; both are written under separate keys, and either stays
         * 0 when it is not set.
         */
        public WcdmaIdentityRecordBuilder addScramblingCode(int value)
        {
            scramblingCode = value;
            return this;
        }

        public WcdmaIdentityRecord build()
        {
            return new WcdmaIdentityRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // "ci", "ac", "cc", "nc" and "pci" match the LTE identity keys. For example,
            // addCellId(11) and addScramblingCode(300) give
            // {"ci":11,"ac":0,"cc":0,"nc":0,"pci":0,"sc":300}. A JSONException from put is caught
            // and the partial object is returned.
            jo.put("ci", cellId);
            jo.put("ac", areaCode);
            jo.put("cc", countryCode);
            jo.put("nc", networkCode);
            jo.put("pci", physicalCellId);
            jo.put("sc", scramblingCode);
        }
        catch (JSONException je)
        {
            Logger.e("OM.WcdmaIdentityRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
