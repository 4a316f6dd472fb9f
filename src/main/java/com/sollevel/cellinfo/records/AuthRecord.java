/*
 * Collects a connection's login attempts and outcome in a builder and writes them as JSON, with
 * the attempts as an array under "at" built by ActiveRecord.toJSONArray from each
 * AuthAttemptRecord.
 */
package com.sollevel.cellinfo.records;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The login of a connection: from the first attempt's start to the last attempt's end, every
 * attempt, the result and the final SQM status code. Not to be confused with
 * com.sollevel.auth.AuthRecord, a network's login settings.
 */
public class AuthRecord extends Record
{
    /**
     * Stored as the list passed to addAuthAttemptsRecord, not a copy; changes to it before
     * getJSONObject() show up in the array.
     */
    private List<AuthAttemptRecord> authAttempts;
    private int result;
    private int sqmStatusCode;

    public AuthRecord(AuthRecordBuilder builder)
    {
        super(builder);

        authAttempts = builder.authAttempts;
        result = builder.result;
        sqmStatusCode = builder.sqmStatusCode;
    }

    public static class AuthRecordBuilder extends RecordBuilder
    {
        private List<AuthAttemptRecord> authAttempts;
        private int result;
        private int sqmStatusCode;

        public AuthRecordBuilder addAuthAttemptsRecord(List<AuthAttemptRecord> attempts)
        {
            authAttempts = attempts;
            return this;
        }

        public AuthRecordBuilder addResult(int r)
        {
            result = r;
            return this;
        }

        public AuthRecordBuilder addSQMStatusCode(int code)
        {
            sqmStatusCode = code;
            return this;
        }

        public AuthRecord build()
        {
            return new AuthRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // The start and end are the inherited fields as set on the builder; nothing here
            // derives them from the attempts.
            jo.put("st", startTimeStamp);
            jo.put("et", endTimeStamp);
            jo.put("r", result);
            jo.put("sc", sqmStatusCode);
            // A null list leaves "at" out, while an empty list still writes an empty array; unlike
            // ActiveStartRecord's Kronos list, emptiness is not checked.
            if (authAttempts != null)
                jo.put("at", ActiveRecord.toJSONArray(authAttempts));
        }
        catch (JSONException je)
        {
            Logger.e("OM.AuthRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
