package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Signal of a GSM cell: level (0 to 4), ASU level and strength in dBm. Written with short JSON keys.
 */
public class GsmSignalRecord extends Record
{
    private int signalLevel;
    private int asuSignalLevel;
    private int signalStrength;

    public GsmSignalRecord(GsmSignalRecordBuilder builder)
    {
        super(builder);

        signalLevel = builder.signalLevel;
        asuSignalLevel = builder.asuSignalLevel;
        signalStrength = builder.signalStrength;
    }

    public static class GsmSignalRecordBuilder extends RecordBuilder
    {
        private int signalLevel;
        private int asuSignalLevel;
        private int signalStrength;

        public GsmSignalRecordBuilder addSignalLevel(int value)
        {
            signalLevel = value;
            return this;
        }

        public GsmSignalRecordBuilder addAsuSignalLevel(int value)
        {
            asuSignalLevel = value;
            return this;
        }

        public GsmSignalRecordBuilder addSignalStrength(int value)
        {
            signalStrength = value;
            return this;
        }

        public GsmSignalRecord build()
        {
            return new GsmSignalRecord(this);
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
            Logger.e("OM.GsmSignalRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
