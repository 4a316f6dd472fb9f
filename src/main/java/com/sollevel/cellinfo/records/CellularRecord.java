/*
 * Holds mobile data counts for one period, set through the builder's set methods, and writes them
 * as a flat JSON object. The record does no arithmetic on the counters, so whatever values are
 * passed, totals or differences, appear unchanged.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * Mobile data use over a period: carrier, radio technology, bytes and packets received and sent,
 * and the period's start and end.
 */
public class CellularRecord extends Record
{
    private String carrier;
    private String radioTech;
    private long receivedBytes;
    private long transferredBytes;
    /**
     * Packet counts, kept apart from the byte totals and written as "rxc" and "txc".
     */
    private long rxCounter;
    private long txCounter;

    public CellularRecord(CellularRecordBuilder builder)
    {
        super(builder);

        carrier = builder.carrier;
        radioTech = builder.radioTech;
        receivedBytes = builder.receivedBytes;
        transferredBytes = builder.transferredBytes;
        rxCounter = builder.rxCounter;
        txCounter = builder.txCounter;
    }

    public static class CellularRecordBuilder extends RecordBuilder
    {
        private String carrier;
        private String radioTech;
        private long receivedBytes;
        private long transferredBytes;
        private long rxCounter;
        private long txCounter;

        /**
         * These setters are named set rather than add but work the same way: each overwrites its
         * field and returns the builder for chaining.
         */
        public CellularRecordBuilder setCarrier(String c)
        {
            carrier = c;
            return this;
        }

        public CellularRecordBuilder setRadioTech(String rt)
        {
            radioTech = rt;
            return this;
        }

        public CellularRecordBuilder setReceivedBytes(long bytes)
        {
            receivedBytes = bytes;
            return this;
        }

        public CellularRecordBuilder setTransferredBytes(long bytes)
        {
            transferredBytes = bytes;
            return this;
        }

        public CellularRecordBuilder setRxCounter(long packets)
        {
            rxCounter = packets;
            return this;
        }

        public CellularRecordBuilder setTxCounter(long packets)
        {
            txCounter = packets;
            return this;
        }

        public CellularRecord build()
        {
            return new CellularRecord(this);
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
            // A null carrier or radio technology drops "cr" or "rt" from the JSON.
            jo.put("cr", carrier);
            jo.put("rt", radioTech);
            // Longs are put as JSON numbers; a counter never set is written as 0, the same as a
            // period with no traffic.
            jo.put("rx", receivedBytes);
            jo.put("tx", transferredBytes);
            jo.put("rxc", rxCounter);
            jo.put("txc", txCounter);
        }
        catch (JSONException je)
        {
            Logger.e("OM.CellularRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
