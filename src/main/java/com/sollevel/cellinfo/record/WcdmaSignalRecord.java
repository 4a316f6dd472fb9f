package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Signal of a WCDMA cell: level (0 to 4), ASU level and strength in dBm. Written with short JSON keys.
 */
public class WcdmaSignalRecord extends Record
{
    private int signalLevel;
    private int asuSignalLevel;
    private int signalStrength;

    public WcdmaSignalRecord(WcdmaSignalRecordBuilder builder)
    {
        super(builder);

        signalLevel = builder.signalLevel;
        asuSignalLevel = builder.asuSignalLevel;
        signalStrength = builder.signalStrength;
    }

    public static class WcdmaSignalRecordBuilder extends RecordBuilder
    {
        private int signalLevel;
        private int asuSignalLevel;
        private int signalStrength;

        public WcdmaSignalRecordBuilder addSignalLevel(int value)
        {
            signalLevel = value;
            return this;
        }

        public WcdmaSignalRecordBuilder addAsuSignalLevel(int value)
        {
            asuSignalLevel = value;
            return this;
        }

        public WcdmaSignalRecordBuilder addSignalStrength(int value)
        {
            signalStrength = value;
            return this;
        }

        public WcdmaSignalRecord build()
        {
            return new WcdmaSignalRecord(this);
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
            Logger.e("OM.WcdmaSignalRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
