/*
 * Keeps the outcome of joining a network and writes it as JSON, nesting the DHCP record's own
 * object under "ip" only when one was given. The builder's add methods set the fields, and build()
 * copies them into the record.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * Joining the Wi-Fi network: from the start of the association until DHCP gave an address, the
 * result code, and the IP settings (the DHCP record, null when there were none).
 */
public class AssociationRecord extends Record
{
    private DhcpRecord ipStack;
    /**
     * A String, so a null code drops "rc" from the JSON instead of writing a default.
     */
    private String resultCode;

    public AssociationRecord(AssociationRecordBuilder builder)
    {
        super(builder);

        ipStack = builder.ipStack;
        resultCode = builder.resultCode;
    }

    public static class AssociationRecordBuilder extends RecordBuilder
    {
        private DhcpRecord ipStack;
        private String resultCode;

        public AssociationRecordBuilder addIPStack(DhcpRecord dhcpRecord)
        {
            ipStack = dhcpRecord;
            return this;
        }

        public AssociationRecordBuilder addResultCode(String code)
        {
            resultCode = code;
            return this;
        }

        public AssociationRecord build()
        {
            return new AssociationRecord(this);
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
            jo.put("rc", resultCode);
            // Without this check a null ipStack would throw a NullPointerException, which the
            // JSONException handler below does not catch.
            if (ipStack != null)
                jo.put("ip", ipStack.getJSONObject());
        }
        catch (JSONException je)
        {
            Logger.e("OM.AssociationRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
