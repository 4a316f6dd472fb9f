/*
 * Shared base of the GSM, LTE and WCDMA signal records. It holds three int values copied from a
 * SignalRecordBuilder and writes them as a flat JSON object, which CellRecord nests under "sig".
 * The subclasses add no fields and only supply build().
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * Signal of a GSM, LTE or WCDMA cell (GsmSignalRecord, LteSignalRecord, WcdmaSignalRecord): level
 * (0 to 4), ASU level and strength in dBm. Written with short JSON keys.
 */
public abstract class SignalRecord extends Record
{
    private int signalLevel;
    private int asuSignalLevel;
    private int signalStrength;

    /**
     * Protected, so instances come only through a concrete subclass builder; values that were
     * never set stay 0.
     */
    protected SignalRecord(SignalRecordBuilder builder)
    {
        super(builder);

        signalLevel = builder.signalLevel;
        asuSignalLevel = builder.asuSignalLevel;
        signalStrength = builder.signalStrength;
    }

    public abstract static class SignalRecordBuilder extends RecordBuilder
    {
        private int signalLevel;
        private int asuSignalLevel;
        private int signalStrength;

        /**
         * The setters return SignalRecordBuilder, so after one of them a chained call sees only
         * this class's members and its supertypes', not the subclass's typed build().
         */
        public SignalRecordBuilder addSignalLevel(int value)
        {
            signalLevel = value;
            return this;
        }

        public SignalRecordBuilder addAsuSignalLevel(int value)
        {
            asuSignalLevel = value;
            return this;
        }

        public SignalRecordBuilder addSignalStrength(int value)
        {
            signalStrength = value;
            return this;
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // For example, addSignalLevel(3) and addSignalStrength(-90) with no ASU value give
        // {"sl":3,"asl":0,"ss":-90}. The tag below names the runtime class, for example
        // "OM.LteSignalRecord".
        try
        {
            jo.put("sl", signalLevel);
            jo.put("asl", asuSignalLevel);
            jo.put("ss", signalStrength);
        }
        catch (JSONException je)
        {
            Logger.e("OM." + getClass().getSimpleName(), "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
