/*
 * Describes one network by SSID, BSSID, link speed, frequency, security, signal strength, a hidden
 * flag, a no-connect reason code and an auth type. The builder gathers the values, and build hands
 * the builder to the constructor, which copies them. fromJson rebuilds a record from the short-key
 * JSON that getJSONObject writes.
 */
package com.sollevel.cellinfo.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

public class NetworkRecord extends Record
{
    private String ssid;
    private String bssid;
    private String linkSpeed;
    private String frequency;
    private String security;
    private long signalStrength;
    private boolean hidden;
    private int noConnectReason;
    private String authType;

    public NetworkRecord(NetworkRecordBuilder builder)
    {
        super(builder);

        ssid = builder.ssid;
        bssid = builder.bssid;
        linkSpeed = builder.linkSpeed;
        frequency = builder.frequency;
        security = builder.security;
        signalStrength = builder.signalStrength;
        hidden = builder.hidden;
        noConnectReason = builder.noConnectReason;
        authType = builder.authType;
    }

    public static class NetworkRecordBuilder extends RecordBuilder
    {
        private String ssid;
        private String bssid;
        private String linkSpeed;
        private String frequency;
        private String security;
        private long signalStrength;
        private boolean hidden;
        private int noConnectReason;
        private String authType;

        public NetworkRecordBuilder addSSID(String s)
        {
            ssid = s;
            return this;
        }

        public NetworkRecordBuilder addBSSID(String b)
        {
            bssid = b;
            return this;
        }

        public NetworkRecordBuilder addLinkSpeed(String s)
        {
            linkSpeed = s;
            return this;
        }

        public NetworkRecordBuilder addFrequency(String frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public NetworkRecordBuilder addSecurity(String st)
        {
            security = st;
            return this;
        }

        public NetworkRecordBuilder addSignalStrength(long ss)
        {
            signalStrength = ss;
            return this;
        }

        public NetworkRecordBuilder addHidden(boolean h)
        {
            hidden = h;
            return this;
        }

        public NetworkRecordBuilder addNoConnectReason(int ncr)
        {
            noConnectReason = ncr;
            return this;
        }

        public NetworkRecordBuilder addAuthType(String t)
        {
            authType = t;
            return this;
        }

        public NetworkRecord build()
        {
            return new NetworkRecord(this);
        }
    }

    public static NetworkRecord fromJson(JSONObject json)
    {
        NetworkRecord networkRecord = null;
        if (json != null)
        {
            // The NETWORK_RECORD case in RecordFactory returns a NetworkRecordBuilder, which is
            // what makes this cast hold.
            NetworkRecordBuilder builder = (NetworkRecordBuilder) RecordFactory.createBuilder(RecordFactory.NETWORK_RECORD);
            // Missing string keys become "" and a missing ss becomes 0 through the opt getters.
            builder.addSSID(json.optString("s")).addBSSID(json.optString("b")).addSecurity(json.optString("st")).addFrequency(json.optString("fc")).
                    addSignalStrength(json.optLong("ss"));

            // Only 1 means hidden; 0, any other number or a missing key gives false. Example:
            // {"h":2} reads as not hidden and is written back as 0.
            int h = json.optInt("h");
            builder.addHidden((h == 1 ? true : false));

            String linkSpeed = json.optString("ls");
            // ls and at are set only when non-empty, so absent values stay null and are left out
            // when the record is written again.
            if (!StringUtils.isNullOrEmpty(linkSpeed))
                builder.addLinkSpeed(linkSpeed);

            String authType = json.optString("at");
            if (!StringUtils.isNullOrEmpty(authType))
                builder.addAuthType(authType);

            // fromJson never reads "ncr", so a rebuilt record has noConnectReason 0 whatever the
            // source held.
            networkRecord = builder.build();
        }
        
        return networkRecord;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("s", ssid);
            jo.put("b", bssid);
            jo.put("ls", linkSpeed);
            jo.put("fc", frequency);
            // Only security goes through StringUtils.null2Empty. The other strings are put as they
            // are, and org.json drops any key put with null.
            jo.put("st", StringUtils.null2Empty(security));
            jo.put("ss", signalStrength);
            // hidden is written as 1 or 0, which matches the check in fromJson.
            jo.put("h", (hidden ? 1 : 0));
            jo.put("ncr", noConnectReason);
            jo.put("at", authType);
        } catch (JSONException je)
        {
            Logger.e("OM.NetworkRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
