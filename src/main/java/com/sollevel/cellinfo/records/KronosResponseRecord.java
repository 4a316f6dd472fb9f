package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * A Kronos service answer that fed the decision to connect (ActiveStartRecordData.kronosResponseList).
 * No SDK code gathers this data, so the record carries only its time stamp; callers pass null or
 * an empty list where it is expected.
 */
public class KronosResponseRecord extends Record
{
    public KronosResponseRecord(KronosResponseRecordBuilder builder)
    {
        super(builder);
    }

    public static class KronosResponseRecordBuilder extends RecordBuilder
    {
        public KronosResponseRecord build()
        {
            return new KronosResponseRecord(this);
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
            Logger.e("OM.KronosResponseRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
