/*
 * Gathers the internet check of a connection in a builder and writes it as JSON. The result and
 * connection type become plain keys, and the attempt list becomes an array produced by
 * ActiveRecord.toJSONArray from the attempt records.
 */
package com.sollevel.cellinfo.records;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The internet check of a connection: its start and end, each request made (attempts), the result
 * and the kind of connection it found.
 */
public class AmIOnRecord extends Record
{
    /**
     * Kept as the builder's own list reference, so adding attempts to it after build() still
     * changes what getJSONObject() writes.
     */
    private List<AmIOnAttemptRecord> amIOnAttempts;
    /**
     * Written as "r" unconditionally; 0 when addResult was never called.
     */
    private int result;
    private String connectionType;

    public AmIOnRecord(AmIOnRecordBuilder builder)
    {
        super(builder);

        amIOnAttempts = builder.amIOnAttempts;
        result = builder.result;
        connectionType = builder.connectionType;
    }

    public static class AmIOnRecordBuilder extends RecordBuilder
    {
        private List<AmIOnAttemptRecord> amIOnAttempts;
        private int result;
        private String connectionType;

        public AmIOnRecordBuilder addAmIOnAttempts(List<AmIOnAttemptRecord> attempts)
        {
            amIOnAttempts = attempts;
            return this;
        }

        public AmIOnRecordBuilder addResult(int r)
        {
            result = r;
            return this;
        }

        public AmIOnRecordBuilder addConnectionType(String type)
        {
            connectionType = type;
            return this;
        }

        public AmIOnRecord build()
        {
            return new AmIOnRecord(this);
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
            jo.put("r", result);
            jo.put("ct", connectionType);
            // A null attempt list leaves "at" out; an empty one writes an empty array.
            if (amIOnAttempts != null)
                jo.put("at", ActiveRecord.toJSONArray(amIOnAttempts));
        }
        catch (JSONException je)
        {
            // Logging keeps the method from throwing; the caller gets whatever keys were put
            // before the failure.
            Logger.e("OM.AmIOnRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
