package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * A speed test run during a session (SessionData.speedTestRecords).
 * No SDK code gathers this data, so the record carries only its time stamp; callers pass null or
 * an empty list where it is expected.
 */
public class SpeedTestRecord extends Record
{
    public SpeedTestRecord(SpeedTestRecordBuilder builder)
    {
        super(builder);
    }

    public static class SpeedTestRecordBuilder extends RecordBuilder
    {
        public SpeedTestRecord build()
        {
            return new SpeedTestRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("ts", timeStamp);
        }
        catch (JSONException je)
        {
            Logger.e("OM.SpeedTestRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
