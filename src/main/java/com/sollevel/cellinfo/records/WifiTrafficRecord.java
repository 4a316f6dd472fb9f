/*
 * Carries two byte counts copied from a WifiTrafficRecordBuilder and writes them as rx and tx.
 * Each of the builder's set methods overwrites one count and returns the builder for chaining.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * Bytes received and sent over Wi-Fi during a session.
 */
public class WifiTrafficRecord extends Record
{
    /**
     * These are primitive longs, so a count never set on the builder is 0 and is still written,
     * unlike the null strings that DhcpRecord leaves out.
     */
    private long receivedBytes;
    private long transferredBytes;

    public WifiTrafficRecord(WifiTrafficRecordBuilder builder)
    {
        super(builder);

        receivedBytes = builder.receivedBytes;
        transferredBytes = builder.transferredBytes;
    }

    public static class WifiTrafficRecordBuilder extends RecordBuilder
    {
        private long receivedBytes;
        private long transferredBytes;

        public WifiTrafficRecordBuilder setReceivedBytes(long bytes)
        {
            receivedBytes = bytes;
            return this;
        }

        public WifiTrafficRecordBuilder setTransferredBytes(long bytes)
        {
            transferredBytes = bytes;
            return this;
        }

        public WifiTrafficRecord build()
        {
            return new WifiTrafficRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("rx", receivedBytes);
            jo.put("tx", transferredBytes);
        }
        catch (JSONException je)
        {
            Logger.e("OM.WifiTrafficRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
