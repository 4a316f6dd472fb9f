/*
 * Shared base of the four per-radio cell records. It holds the registered flag and the identity
 * and signal records, and writes them together with the inherited timeStamp as one JSON object
 * that nests the other two. The concrete builders fix the identity and signal types through
 * CellRecordBuilder's type arguments and add only build().
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * One cell seen by the device (GsmRecord, LteRecord, WcdmaRecord, CdmaRecord): whether the device
 * is registered on it, when the cell was seen, and the cell's identity and signal records (either
 * may be null and is then left out).
 */
public abstract class CellRecord extends Record
{
    private boolean regValue;
    private Record identityRecord;
    private Record signalRecord;

    /**
     * Protected, so instances come only through the subclasses' typed builders. The typed records
     * are kept as plain Record because only getJSONObject is called on them.
     */
    protected CellRecord(CellRecordBuilder<?, ?> builder)
    {
        super(builder);

        regValue = builder.regValue;
        identityRecord = builder.identityRecord;
        signalRecord = builder.signalRecord;
    }

    /**
     * I and S are the identity and signal record types of the radio.
     */
    public abstract static class CellRecordBuilder<I extends Record, S extends Record> extends RecordBuilder
    {
        private boolean regValue;
        private I identityRecord;
        private S signalRecord;

        /**
         * The setters return CellRecordBuilder<I, S> rather than the concrete builder, so after
         * one of them a chained call sees only the members of CellRecordBuilder and its
         * supertypes.
         */
        public CellRecordBuilder<I, S> addRegValue(boolean registered)
        {
            regValue = registered;
            return this;
        }

        public CellRecordBuilder<I, S> addIdentityRecord(I record)
        {
            identityRecord = record;
            return this;
        }

        public CellRecordBuilder<I, S> addSignalRecord(S record)
        {
            signalRecord = record;
            return this;
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // Registered is written as 1 or 0, like the hidden flag of NetworkRecord.
            jo.put("reg", (regValue ? 1 : 0));
            jo.put("ts", timeStamp);
            // A null identity or signal record adds no key at all. For example, a cell built
            // without a signal record gives only "reg", "ts" and "id".
            if (identityRecord != null)
                jo.put("id", identityRecord.getJSONObject());
            if (signalRecord != null)
                jo.put("sig", signalRecord.getJSONObject());
        }
        catch (JSONException je)
        {
            // The tag uses the runtime class, so a failure inside a GsmRecord is tagged
            // "OM.GsmRecord".
            Logger.e("OM." + getClass().getSimpleName(), "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
