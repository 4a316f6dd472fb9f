/*
 * Gives the time-stamp-only records one shared getJSONObject, which writes just the inherited
 * timeStamp under ts; the subclasses add nothing and rely on it.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * A record whose data no SDK code gathers (GeoRecord, SpeedTestRecord, KronosResponseRecord,
 * ActivityRecognitionRecord): it carries only its time stamp.
 */
public abstract class TimeStampRecord extends Record
{
    protected TimeStampRecord(RecordBuilder builder)
    {
        super(builder);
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
            // The log tag is built from the runtime class, so a failure in a GeoRecord, for
            // example, is logged under OM.GeoRecord.
            Logger.e("OM." + getClass().getSimpleName(), "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
