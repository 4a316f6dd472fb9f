/*
 * Holds five int signal values of a CDMA cell, copied from a builder, and writes them as a flat
 * JSON object. CdmaRecordBuilder takes it as the signal type, so its JSON lands under "sig" of a
 * CdmaRecord. Unlike the GSM, LTE and WCDMA signal records, it does not extend SignalRecord,
 * although it reuses that class's keys "ss" and "sl".
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Signal of a CDMA cell: CDMA and EVDO strengths and levels. Written with short JSON keys.
 */
public class CdmaSignalRecord extends Record
{
    private int signalStrength;
    private int evSignalStrength;
    private int signalLevel;
    private int evSignalLevel;
    private int evDbSignalLevel;

    /**
     * Copies all five values, and any value that was never set on the builder stays 0.
     */
    public CdmaSignalRecord(CdmaSignalRecordBuilder builder)
    {
        super(builder);

        signalStrength = builder.signalStrength;
        evSignalStrength = builder.evSignalStrength;
        signalLevel = builder.signalLevel;
        evSignalLevel = builder.evSignalLevel;
        evDbSignalLevel = builder.evDbSignalLevel;
    }

    public static class CdmaSignalRecordBuilder extends RecordBuilder
    {
        private int signalStrength;
        private int evSignalStrength;
        private int signalLevel;
        private int evSignalLevel;
        private int evDbSignalLevel;

        public CdmaSignalRecordBuilder addSignalStrength(int value)
        {
            signalStrength = value;
            return this;
        }

        /**
         * The setter names differ in case (addEVSignalStrength, addEvSignalLevel,
         * addEvDBSignalLevel), so a caller must match them exactly; each one only overwrites its
         * field and returns this.
         */
        public CdmaSignalRecordBuilder addEVSignalStrength(int value)
        {
            evSignalStrength = value;
            return this;
        }

        public CdmaSignalRecordBuilder addSignalLevel(int value)
        {
            signalLevel = value;
            return this;
        }

        public CdmaSignalRecordBuilder addEvSignalLevel(int value)
        {
            evSignalLevel = value;
            return this;
        }

        public CdmaSignalRecordBuilder addEvDBSignalLevel(int value)
        {
            evDbSignalLevel = value;
            return this;
        }

        public CdmaSignalRecord build()
        {
            return new CdmaSignalRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // If put throws, the JSONException is caught and the partly filled object is still
        // returned. For example, addSignalStrength(-75) alone gives
        // {"ss":-75,"evss":0,"sl":0,"evsl":0,"evdbsl":0}.
        try
        {
            jo.put("ss", signalStrength);
            jo.put("evss", evSignalStrength);
            jo.put("sl", signalLevel);
            jo.put("evsl", evSignalLevel);
            jo.put("evdbsl", evDbSignalLevel);
        }
        catch (JSONException je)
        {
            Logger.e("OM.CdmaSignalRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
