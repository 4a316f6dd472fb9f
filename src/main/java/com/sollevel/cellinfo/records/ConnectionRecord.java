/*
 * Stores one tunnelled connection and writes it as a flat JSON object with short keys. Values are
 * set through the builder's chained set methods, and build() passes the builder to the
 * constructor, which copies every field. getJSONObject() then writes them out along with the
 * inherited start and end times.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * A tunnelled connection (RecordBuilder.ConnectionData): host and tunnel, provider, whether it
 * succeeded and why not, who started it, its duration, bytes received and sent, start and end.
 * Not to be confused with com.sollevel.connection.ConnectionRecord, a row of the recent
 * connections table.
 */
public class ConnectionRecord extends Record
{
    private String hostName;
    private String tunnelName;
    private String provider;
    /**
     * Defaults to false, so a record built without setConnectionSuccess reports failure.
     */
    private boolean connectionSuccess;
    private String failureReason;
    private String connectionSource;
    /**
     * Duration and byte counts are doubles, so fractional values survive into the JSON, unlike
     * CellularRecord's long counters.
     */
    private double duration;
    private double bytesRx;
    private double bytesTx;

    public ConnectionRecord(ConnectionRecordBuilder builder)
    {
        super(builder);

        hostName = builder.hostName;
        tunnelName = builder.tunnelName;
        provider = builder.provider;
        connectionSuccess = builder.connectionSuccess;
        failureReason = builder.failureReason;
        connectionSource = builder.connectionSource;
        duration = builder.duration;
        bytesRx = builder.bytesRx;
        bytesTx = builder.bytesTx;
    }

    public static class ConnectionRecordBuilder extends RecordBuilder
    {
        private String hostName;
        private String tunnelName;
        private String provider;
        private boolean connectionSuccess;
        private String failureReason;
        private String connectionSource;
        private double duration;
        private double bytesRx;
        private double bytesTx;

        public ConnectionRecordBuilder setHostName(String name)
        {
            hostName = name;
            return this;
        }

        public ConnectionRecordBuilder setTunnelName(String name)
        {
            tunnelName = name;
            return this;
        }

        public ConnectionRecordBuilder setProvider(String p)
        {
            provider = p;
            return this;
        }

        public ConnectionRecordBuilder setConnectionSuccess(boolean success)
        {
            connectionSuccess = success;
            return this;
        }

        public ConnectionRecordBuilder setFailureReason(String reason)
        {
            failureReason = reason;
            return this;
        }

        public ConnectionRecordBuilder setConnectionSource(String source)
        {
            connectionSource = source;
            return this;
        }

        public ConnectionRecordBuilder setDuration(double d)
        {
            duration = d;
            return this;
        }

        public ConnectionRecordBuilder setBytesRx(double bytes)
        {
            bytesRx = bytes;
            return this;
        }

        public ConnectionRecordBuilder setBytesTx(double bytes)
        {
            bytesTx = bytes;
            return this;
        }

        public ConnectionRecord build()
        {
            return new ConnectionRecord(this);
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
            jo.put("hn", hostName);
            jo.put("tn", tunnelName);
            jo.put("pr", provider);
            // The boolean is written as 1 or 0 rather than true or false; for example, a
            // successful connection gives "ok":1.
            jo.put("ok", (connectionSuccess ? 1 : 0));
            // failureReason is written whether or not the connection succeeded; only a null reason
            // removes "fr".
            jo.put("fr", failureReason);
            jo.put("cs", connectionSource);
            // org.json rejects NaN and infinite doubles with a JSONException, so a duration of NaN
            // stops here and leaves "du", "rx" and "tx" out of the returned object.
            jo.put("du", duration);
            jo.put("rx", bytesRx);
            jo.put("tx", bytesTx);
        }
        catch (JSONException je)
        {
            // The exception is logged under this class's tag and the partial object is returned,
            // so callers cannot tell a complete record from a cut-off one.
            Logger.e("OM.ConnectionRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
