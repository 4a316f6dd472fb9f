/*
 * Holds the four DHCP values as strings copied from a DhcpRecordBuilder and writes them to JSON
 * under short keys. Each of the builder's add methods overwrites one field and returns the
 * builder, so calls chain and a repeated call keeps the last value. build hands the builder to the
 * constructor, which copies the fields across.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The IP settings DHCP gave the device: DNS servers, gateway and, when allowed, its own address.
 * A value never added stays null and is left out of the JSON.
 */
public class DhcpRecord extends Record
{
    private String dns1;
    private String dns2;
    private String ipAddress;
    private String gateway;

    /**
     * The fields are assigned here once, so a later add call on the same builder does not change a
     * record that is already built.
     */
    public DhcpRecord(DhcpRecordBuilder builder)
    {
        super(builder);

        dns1 = builder.dns1;
        dns2 = builder.dns2;
        ipAddress = builder.ipAddress;
        gateway = builder.gateway;
    }

    public static class DhcpRecordBuilder extends RecordBuilder
    {
        private String dns1;
        private String dns2;
        private String ipAddress;
        private String gateway;

        public DhcpRecordBuilder addDNS1(String dns)
        {
            dns1 = dns;
            return this;
        }

        public DhcpRecordBuilder addDNS2(String dns)
        {
            dns2 = dns;
            return this;
        }

        public DhcpRecordBuilder addIPAddress(String ip)
        {
            ipAddress = ip;
            return this;
        }

        public DhcpRecordBuilder addGateway(String gw)
        {
            gateway = gw;
            return this;
        }

        public DhcpRecord build()
        {
            return new DhcpRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // If a JSONException is thrown, the object is still returned, holding whatever keys were
        // put before the failure.
        try
        {
            jo.put("d1", dns1);
            jo.put("d2", dns2);
            jo.put("ip", ipAddress);
            jo.put("gw", gateway);
        }
        catch (JSONException je)
        {
            Logger.e("OM.DhcpRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
