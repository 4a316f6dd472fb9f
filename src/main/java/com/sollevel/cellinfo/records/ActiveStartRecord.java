/*
 * Gathers the values that describe the start of a session in a builder and writes them as one JSON
 * object with short keys. Callers set fields through the chained add methods, then call build(),
 * which passes the builder to the constructor so it can copy every field, then call
 * getJSONObject(). The nested network, scan and device records serialize themselves through their
 * own getJSONObject(), and the Kronos list goes through ActiveRecord.toJSONArray, so the output is
 * a tree of objects.
 */
package com.sollevel.cellinfo.records;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.NetworkRecord;
import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * The start of a Wi-Fi session: when it began, the network joined, the scan it was chosen from,
 * the device, the session id, who started it (connection source: "os", "user", "auto" or
 * "probe"), the login method, and why it was chosen (decision source, Kronos answers, connect
 * reason).
 */
public class ActiveStartRecord extends Record
{
    private NetworkRecord activeNetworkRecord;
    private String baseSessionId;
    private ScanRecord scanRecord;
    private DeviceRecord deviceRecord;
    private String connectionSource;
    private String authType;
    private int decisionSource;
    /**
     * Held by reference: the constructor stores the builder's list itself, so entries added to
     * that list later also appear when getJSONObject() runs.
     */
    private List<KronosResponseRecord> kronosResponseList;
    private int wiFiConnectReason;

    /**
     * Copies each builder field as it stands at this call; fields never set keep their defaults,
     * null for references and 0 for decisionSource and wiFiConnectReason.
     */
    public ActiveStartRecord(ActiveStartRecordBuilder builder)
    {
        super(builder);

        activeNetworkRecord = builder.activeNetworkRecord;
        baseSessionId = builder.baseSessionId;
        scanRecord = builder.scanRecord;
        deviceRecord = builder.deviceRecord;
        connectionSource = builder.connectionSource;
        authType = builder.authType;
        decisionSource = builder.decisionSource;
        kronosResponseList = builder.kronosResponseList;
        wiFiConnectReason = builder.wiFiConnectReason;
    }

    public static class ActiveStartRecordBuilder extends RecordBuilder
    {
        private NetworkRecord activeNetworkRecord;
        private String baseSessionId;
        private ScanRecord scanRecord;
        private DeviceRecord deviceRecord;
        private String connectionSource;
        private String authType;
        private int decisionSource;
        private List<KronosResponseRecord> kronosResponseList;
        private int wiFiConnectReason;

        public ActiveStartRecordBuilder addActiveNetworkRecord(NetworkRecord record)
        {
            activeNetworkRecord = record;
            return this;
        }

        public ActiveStartRecordBuilder addBaseSessionId(String id)
        {
            baseSessionId = id;
            return this;
        }

        public ActiveStartRecordBuilder addScanRecord(ScanRecord record)
        {
            scanRecord = record;
            return this;
        }

        public ActiveStartRecordBuilder addDeviceRecord(DeviceRecord record)
        {
            deviceRecord = record;
            return this;
        }

        public ActiveStartRecordBuilder addConnectionSource(String source)
        {
            connectionSource = source;
            return this;
        }

        public ActiveStartRecordBuilder addAuthType(String type)
        {
            authType = type;
            return this;
        }

        public ActiveStartRecordBuilder addDecisionSource(int source)
        {
            decisionSource = source;
            return this;
        }

        public ActiveStartRecordBuilder addKronosResponseList(List<KronosResponseRecord> list)
        {
            kronosResponseList = list;
            return this;
        }

        public ActiveStartRecordBuilder addWiFiConnectReason(int reason)
        {
            wiFiConnectReason = reason;
            return this;
        }

        /**
         * May be called more than once; each call makes a new record from the builder's current
         * values, and later add calls do not change records already built.
         */
        public ActiveStartRecord build()
        {
            return new ActiveStartRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // org.json drops the key when a String such as baseSessionId or authType is null,
            // rather than writing a JSON null, while the int fields are always written, as 0 when
            // never set.
            jo.put("ts", timeStamp);
            jo.put("bsid", baseSessionId);
            jo.put("cs", connectionSource);
            jo.put("at", authType);
            jo.put("ds", decisionSource);
            jo.put("wcr", wiFiConnectReason);
            // Nested records are added only when present; each one serializes itself, so its keys
            // sit inside "nw", "sc" or "dev".
            if (activeNetworkRecord != null)
                jo.put("nw", activeNetworkRecord.getJSONObject());
            if (scanRecord != null)
                jo.put("sc", scanRecord.getJSONObject());
            if (deviceRecord != null)
                jo.put("dev", deviceRecord.getJSONObject());
            // An empty Kronos list is treated like null and leaves "kr" out, so readers never see
            // an empty "kr" array.
            if (kronosResponseList != null && !kronosResponseList.isEmpty())
                jo.put("kr", ActiveRecord.toJSONArray(kronosResponseList));
        }
        catch (JSONException je)
        {
            // A failed put is only logged: keys already put stay, later ones are missing, and the
            // partial object is still returned.
            Logger.e("OM.ActiveStartRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
