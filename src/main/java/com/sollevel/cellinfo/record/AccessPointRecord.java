/*
 * Holds one access point sample (SSID, BSSID, link speed, frequency, signal strength) and converts
 * it to and from a JSON object with the short keys s, b, ls, fc and ss. The nested builder
 * collects the values, and build passes the builder to the constructor, which copies them.
 * fromJson reads the same keys back through that builder.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

public class AccessPointRecord extends Record
{
    private String ssid;
    private String bssid;
    private String linkSpeed;
    private String frequency;
    private long signalStrength;

    public AccessPointRecord(AccessPointRecordBuilder builder)
    {
        super(builder);

        ssid = builder.ssid;
        bssid = builder.bssid;
        linkSpeed = builder.linkSpeed;
        frequency = builder.frequency;
        signalStrength = builder.signalStrength;
    }

    public static class AccessPointRecordBuilder extends RecordBuilder
    {
        private String ssid;
        private String bssid;
        private String linkSpeed;
        private String frequency;
        private long signalStrength;

        public AccessPointRecordBuilder addSSID(String s)
        {
            ssid = s;
            return this;
        }

        public AccessPointRecordBuilder addBSSID(String b)
        {
            bssid = b;
            return this;
        }

        public AccessPointRecordBuilder addLinkSpeed(String s)
        {
            linkSpeed = s;
            return this;
        }

        public AccessPointRecordBuilder addFrequency(String frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public AccessPointRecordBuilder addSignalStrength(long ss)
        {
            signalStrength = ss;
            return this;
        }

        public AccessPointRecord build()
        {
            return new AccessPointRecord(this);
        }
    }

    public static AccessPointRecord fromJson(JSONObject json)
    {
        AccessPointRecord accessPointRecord = null;
        if (json != null)
        {
            // Created directly, not through RecordFactory (where ACCESS_POINT_RECORD gives this builder).
            AccessPointRecordBuilder builder = new AccessPointRecordBuilder();
            // optString yields "" and optLong yields 0 for missing keys, so these fields are never
            // null after fromJson.
            builder.addSSID(json.optString("s")).addBSSID(json.optString("b")).addFrequency(json.optString("fc")).addSignalStrength(json.optLong("ss"));

            String linkSpeed = json.optString("ls");
            // Link speed is set only when non-empty; otherwise it stays null.
            if (!StringUtils.isNullOrEmpty(linkSpeed))
                builder.addLinkSpeed(linkSpeed);

            accessPointRecord = builder.build();
        }

        return accessPointRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // org.json removes a key that is put with a null value, so any string field left null
            // is absent from the output, while ss always appears.
            jo.put("s", ssid);
            jo.put("b", bssid);
            jo.put("ls", linkSpeed);
            jo.put("fc", frequency);
            jo.put("ss", signalStrength);
        }
        catch (JSONException je)
        {
            // After a JSONException the object filled so far is still returned.
            Logger.e("AccessPointRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
