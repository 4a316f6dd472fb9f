package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * One CDMA cell seen by the device: whether the device is registered on it, when the cell was
 * seen, and the cell's identity and signal records (either may be null and is then left out).
 */
public class CdmaRecord extends Record
{
    private boolean regValue;
    private CdmaIdentityRecord identityRecord;
    private CdmaSignalRecord signalRecord;

    public CdmaRecord(CdmaRecordBuilder builder)
    {
        super(builder);

        regValue = builder.regValue;
        identityRecord = builder.identityRecord;
        signalRecord = builder.signalRecord;
    }

    public static class CdmaRecordBuilder extends RecordBuilder
    {
        private boolean regValue;
        private CdmaIdentityRecord identityRecord;
        private CdmaSignalRecord signalRecord;

        public CdmaRecordBuilder addRegValue(boolean registered)
        {
            regValue = registered;
            return this;
        }

        public CdmaRecordBuilder addIdentityRecord(CdmaIdentityRecord record)
        {
            identityRecord = record;
            return this;
        }

        public CdmaRecordBuilder addSignalRecord(CdmaSignalRecord record)
        {
            signalRecord = record;
            return this;
        }

        public CdmaRecord build()
        {
            return new CdmaRecord(this);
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
            if (identityRecord != null)
                jo.put("id", identityRecord.getJSONObject());
            if (signalRecord != null)
                jo.put("sig", signalRecord.getJSONObject());
        }
        catch (JSONException je)
        {
            Logger.e("OM.CdmaRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
