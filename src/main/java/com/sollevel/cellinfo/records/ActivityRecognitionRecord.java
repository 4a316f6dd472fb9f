package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * What the user was doing (still, walking, in a vehicle, ...) when a scan was made (ScanRecord).
 * No SDK code gathers this data, so the record carries only its time stamp; callers pass null or
 * an empty list where it is expected.
 */
public class ActivityRecognitionRecord extends Record
{
    public ActivityRecognitionRecord(ActivityRecognitionRecordBuilder builder)
    {
        super(builder);
    }

    public static class ActivityRecognitionRecordBuilder extends RecordBuilder
    {
        public ActivityRecognitionRecord build()
        {
            return new ActivityRecognitionRecord(this);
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
            Logger.e("OM.ActivityRecognitionRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
