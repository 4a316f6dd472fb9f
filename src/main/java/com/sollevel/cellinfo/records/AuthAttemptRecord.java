/*
 * Records one login attempt through a builder and writes it as a flat JSON object with no nested
 * records. Every field is put unconditionally, so String fields left null vanish from the output
 * while int fields show 0.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * One login attempt: its times, the login method code (DemeterUtil.accessTypeCode, e.g. "GI"),
 * the session id, the result (1 connected, 0 not), the SQM status code and, for Devicescape, the
 * login sequence.
 */
public class AuthAttemptRecord extends Record
{
    private String auth;
    private int sqmStatusCode;
    private String sessionId;
    /**
     * Only the int is stored; nothing here checks that it is 1 or 0, so any value passed to
     * addResult is written as "r".
     */
    private int result;
    /**
     * Null when never added, which removes "dls" from the JSON.
     */
    private String dsLoginSequence;

    public AuthAttemptRecord(AuthAttemptRecordBuilder builder)
    {
        super(builder);

        auth = builder.auth;
        sqmStatusCode = builder.sqmStatusCode;
        sessionId = builder.sessionId;
        result = builder.result;
        dsLoginSequence = builder.dsLoginSequence;
    }

    public static class AuthAttemptRecordBuilder extends RecordBuilder
    {
        private String auth;
        private int sqmStatusCode;
        private String sessionId;
        private int result;
        private String dsLoginSequence;

        public AuthAttemptRecordBuilder addAuth(String a)
        {
            auth = a;
            return this;
        }

        public AuthAttemptRecordBuilder addSQMStatusCode(int code)
        {
            sqmStatusCode = code;
            return this;
        }

        public AuthAttemptRecordBuilder addSessionId(String id)
        {
            sessionId = id;
            return this;
        }

        public AuthAttemptRecordBuilder addResult(int r)
        {
            result = r;
            return this;
        }

        public AuthAttemptRecordBuilder addDSLoginSequence(String sequence)
        {
            dsLoginSequence = sequence;
            return this;
        }

        public AuthAttemptRecord build()
        {
            return new AuthAttemptRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("st", startTimeStamp);
            jo.put("et", endTimeStamp);
            jo.put("a", auth);
            jo.put("sid", sessionId);
            jo.put("r", result);
            // The SQM status code goes out under "sc", the same key AuthRecord uses for its final
            // code; the two differ only by nesting, since attempts sit inside AuthRecord's "at"
            // array.
            jo.put("sc", sqmStatusCode);
            jo.put("dls", dsLoginSequence);
        }
        catch (JSONException je)
        {
            // A failed put leaves the later keys out but still returns the object.
            Logger.e("OM.AuthAttemptRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
