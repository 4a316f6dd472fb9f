package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Signal of an LTE cell: level (0 to 4), ASU level and strength in dBm. Written with short JSON keys.
 */
public class LteSignalRecord extends Record
{
    private int signalLevel;
    private int asuSignalLevel;
    private int signalStrength;

    public LteSignalRecord(LteSignalRecordBuilder builder)
    {
        super(builder);

        signalLevel = builder.signalLevel;
        asuSignalLevel = builder.asuSignalLevel;
        signalStrength = builder.signalStrength;
    }

    public static class LteSignalRecordBuilder extends RecordBuilder
    {
        private int signalLevel;
        private int asuSignalLevel;
        private int signalStrength;

        public LteSignalRecordBuilder addSignalLevel(int value)
        {
            signalLevel = value;
            return this;
        }

        public LteSignalRecordBuilder addAsuSignalLevel(int value)
        {
            asuSignalLevel = value;
            return this;
        }

        public LteSignalRecordBuilder addSignalStrength(int value)
        {
            signalStrength = value;
            return this;
        }

        public LteSignalRecord build()
        {
            return new LteSignalRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("sl", signalLevel);
            jo.put("asl", asuSignalLevel);
            jo.put("ss", signalStrength);
        }
        catch (JSONException je)
        {
            Logger.e("OM.LteSignalRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
