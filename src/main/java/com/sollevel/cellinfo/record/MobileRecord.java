/*
 * Gathers the mobile network state and the lists of cells per radio into one record, and writes it
 * as a JSON object holding one array per radio. A caller fills a MobileRecordBuilder, hands it
 * lists of GsmRecord, LteRecord, WcdmaRecord and CdmaRecord, and calls build(). getJSONObject
 * turns each list into an array through toJSONArray, which calls each cell's own getJSONObject, so
 * the nesting reaches down to the identity and signal records.
 */
package com.sollevel.cellinfo.record;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * The mobile side of the device at one moment: roaming (1 or 0), the radio technology, the
 * operator's MCC and MNC as one number, and the cells seen, one list per radio. A null list is
 * left out of the JSON.
 */
public class MobileRecord extends Record
{
    private int roamingValue;
    private String radioTechnology;
    private int mobileCarrierNumber;
    private List<GsmRecord> gsmRecords;
    private List<LteRecord> lteRecords;
    private List<WcdmaRecord> wcdmaRecords;
    private List<CdmaRecord> cdmaRecords;

    /**
     * Keeps the builder's list references, so a list changed after build() shows those changes in
     * later getJSONObject calls.
     */
    public MobileRecord(MobileRecordBuilder builder)
    {
        super(builder);

        roamingValue = builder.roamingValue;
        radioTechnology = builder.radioTechnology;
        mobileCarrierNumber = builder.mobileCarrierNumber;
        gsmRecords = builder.gsmRecords;
        lteRecords = builder.lteRecords;
        wcdmaRecords = builder.wcdmaRecords;
        cdmaRecords = builder.cdmaRecords;
    }

    public static class MobileRecordBuilder extends RecordBuilder
    {
        private int roamingValue;
        private String radioTechnology;
        private int mobileCarrierNumber;
        private List<GsmRecord> gsmRecords;
        private List<LteRecord> lteRecords;
        private List<WcdmaRecord> wcdmaRecords;
        private List<CdmaRecord> cdmaRecords;

        /**
         * Roaming is an int written as is; this class does not check that it is 1 or 0.
         */
        public MobileRecordBuilder addRoamingValue(int roaming)
        {
            roamingValue = roaming;
            return this;
        }

        public MobileRecordBuilder addRadioTechnology(String rt)
        {
            radioTechnology = rt;
            return this;
        }

        public MobileRecordBuilder addMobileCarrierNumber(int mcn)
        {
            mobileCarrierNumber = mcn;
            return this;
        }

        /**
         * The lists are stored by reference, not copied, like NetworkListRecord's list.
         */
        public MobileRecordBuilder addGsmRecords(List<GsmRecord> records)
        {
            gsmRecords = records;
            return this;
        }

        public MobileRecordBuilder addLteRecords(List<LteRecord> records)
        {
            lteRecords = records;
            return this;
        }

        public MobileRecordBuilder addWcdmaRecords(List<WcdmaRecord> records)
        {
            wcdmaRecords = records;
            return this;
        }

        public MobileRecordBuilder addCdmaRecords(List<CdmaRecord> records)
        {
            cdmaRecords = records;
            return this;
        }

        public MobileRecord build()
        {
            return new MobileRecord(this);
        }
    }

    /**
     * Returns null for a null list and an empty array for an empty list; a list that holds only
     * null entries also gives an empty array.
     */
    private static JSONArray toJSONArray(List<? extends Record> records)
    {
        JSONArray array = null;
        if (records != null)
        {
            array = new JSONArray();
            for (Record record : records)
            {
                // A cell whose record could not be built is a null entry and is skipped.
                if (record != null)
                    array.put(record.getJSONObject());
            }
        }
        return array;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("rm", roamingValue);
            // org.json's put with a null value removes the key, so a null radioTechnology, or a
            // null list turned into a null array below, leaves that key out.
            jo.put("rt", radioTechnology);
            jo.put("mcn", mobileCarrierNumber);
            // For example, gsmRecords [g1, null] gives "gsm":[{...g1...}], an empty lteRecords
            // gives "lte":[], and a null wcdmaRecords gives no "wcdma" key.
            jo.put("gsm", toJSONArray(gsmRecords));
            jo.put("lte", toJSONArray(lteRecords));
            jo.put("wcdma", toJSONArray(wcdmaRecords));
            jo.put("cdma", toJSONArray(cdmaRecords));
        }
        catch (JSONException je)
        {
            // A JSONException from put is caught, and the object is returned with whatever keys
            // were added before it.
            Logger.e("OM.MobileRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
