/*
 * Stores a detected activity code and its confidence as two ints and maps them to and from JSON
 * under the keys da and cf, using the builder both for direct construction and in fromJson.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

public class ActivityRecord extends Record
{
    private static String logTag = "OM.ActivityRecord";

    private int detectedActivity;
    private int confidence;

    public ActivityRecord(ActivityRecord.ActivityRecordBuilder builder)
    {
        super(builder);

        detectedActivity = builder.detectedActivity;
        confidence = builder.confidence;
    }

    public static class ActivityRecordBuilder extends RecordBuilder
    {
        private int detectedActivity;
        private int confidence;

        public ActivityRecordBuilder addDetectedActivity(int a)
        {
            detectedActivity = a;
            return this;
        }

        public ActivityRecordBuilder addConfidence(int c)
        {
            confidence = c;
            return this;
        }

        public ActivityRecord build()
        {
            return new ActivityRecord(this);
        }
    }

    /**
     * Returns null only for null input.
     */
    public static ActivityRecord fromJson(JSONObject json)
    {
        ActivityRecord activityRecord = null;

        if (json != null)
        {
            ActivityRecordBuilder builder = new ActivityRecordBuilder();
            // optInt returns 0 for a missing or non-numeric key, so an empty object gives activity
            // 0 with confidence 0.
            builder.addDetectedActivity(json.optInt("da")).addConfidence(json.optInt("cf"));

            activityRecord = builder.build();
        }

        return activityRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("da", detectedActivity);
            jo.put("cf", confidence);
        }
        catch (JSONException je)
        {
            // The partly filled object is still returned after a JSONException.
            Logger.e(logTag, "JSONException:", je.getMessage());
        }

        return jo;
    }
}
