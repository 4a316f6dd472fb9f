/*
 * Stores one request of the internet check, built through the chained add methods and build(), and
 * writes it as a flat JSON object whose only nested part is the returned page, which
 * PageSourceRecord's own getJSONObject() serializes.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.PageSourceRecord;
import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * One request of the internet check: its URL, times, HTTP status and the page it got back.
 */
public class AmIOnAttemptRecord extends Record
{
    private String url;
    private PageSourceRecord pageSourceRecord;
    /**
     * Defaults to 0 when never set, and 0 is then written as "hs", so in the JSON a missing status
     * looks the same as a status of 0.
     */
    private int httpStatusCode;

    public AmIOnAttemptRecord(AmIOnAttemptRecordBuilder builder)
    {
        super(builder);

        url = builder.url;
        pageSourceRecord = builder.pageSourceRecord;
        httpStatusCode = builder.httpStatusCode;
    }

    public static class AmIOnAttemptRecordBuilder extends RecordBuilder
    {
        private String url;
        private PageSourceRecord pageSourceRecord;
        private int httpStatusCode;

        public AmIOnAttemptRecordBuilder addUrl(String u)
        {
            url = u;
            return this;
        }

        public AmIOnAttemptRecordBuilder addPageSourceRecord(PageSourceRecord record)
        {
            pageSourceRecord = record;
            return this;
        }

        public AmIOnAttemptRecordBuilder addHttpStatusCode(int code)
        {
            httpStatusCode = code;
            return this;
        }

        public AmIOnAttemptRecord build()
        {
            return new AmIOnAttemptRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // A null url leaves "u" out, since org.json drops keys put with null; the start and
            // end come from the inherited Record fields.
            jo.put("u", url);
            jo.put("st", startTimeStamp);
            jo.put("et", endTimeStamp);
            jo.put("hs", httpStatusCode);
            if (pageSourceRecord != null)
                jo.put("ps", pageSourceRecord.getJSONObject());
        }
        catch (JSONException je)
        {
            Logger.e("OM.AmIOnAttemptRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
