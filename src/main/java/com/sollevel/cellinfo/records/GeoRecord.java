package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The device's position for a session or a scan (SessionData.geoPointRecord, ScanRecord).
 * No SDK code gathers this data, so the record carries only its time stamp; callers pass null or
 * an empty list where it is expected.
 */
public class GeoRecord extends Record
{
    public GeoRecord(GeoRecordBuilder builder)
    {
        super(builder);
    }

    public static class GeoRecordBuilder extends RecordBuilder
    {
        public GeoRecord build()
        {
            return new GeoRecord(this);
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
            Logger.e("OM.GeoRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
