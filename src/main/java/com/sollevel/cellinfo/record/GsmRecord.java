package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;

/**
 * One GSM cell seen by the device: whether the device is registered on it, when the cell was
 * seen, and the cell's identity and signal records (either may be null and is then left out).
 */
public class GsmRecord extends Record
{
    private boolean regValue;
    private GsmIdentityRecord identityRecord;
    private GsmSignalRecord signalRecord;

    public GsmRecord(GsmRecordBuilder builder)
    {
        super(builder);

        regValue = builder.regValue;
        identityRecord = builder.identityRecord;
        signalRecord = builder.signalRecord;
    }

    public static class GsmRecordBuilder extends RecordBuilder
    {
        private boolean regValue;
        private GsmIdentityRecord identityRecord;
        private GsmSignalRecord signalRecord;

        public GsmRecordBuilder addRegValue(boolean registered)
        {
            regValue = registered;
            return this;
        }

        public GsmRecordBuilder addIdentityRecord(GsmIdentityRecord record)
        {
            identityRecord = record;
            return this;
        }

        public GsmRecordBuilder addSignalRecord(GsmSignalRecord record)
        {
            signalRecord = record;
            return this;
        }

        public GsmRecord build()
        {
            return new GsmRecord(this);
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
            Logger.e("OM.GsmRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
