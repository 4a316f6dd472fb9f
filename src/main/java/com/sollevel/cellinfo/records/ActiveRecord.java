/*
 * Assembles the finished parts of one Wi-Fi session into a single record and writes them as one
 * JSON object that nests each part's own JSON. A caller fills an ActiveRecordBuilder with
 * whichever parts it has and calls build(), and the constructor copies the references.
 * getJSONObject always writes the end time and disconnect reason, adds each single part only when
 * it is non-null, and adds the scan and speed test lists only when they are non-null and
 * non-empty.
 */
package com.sollevel.cellinfo.records;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.NetworkRecord;
import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * A whole Wi-Fi session, the record written when the connection ends: its start record, the
 * network, the association, the internet check, the login, position, the scans and speed tests
 * made during the session, when it ended and why (-1 when no reason was given). Parts that are
 * null are left out.
 */
public class ActiveRecord extends Record
{
    private ActiveStartRecord activeStartRecord;
    private AssociationRecord associationRecord;
    private NetworkRecord networkRecord;
    private AmIOnRecord amIOnRecord;
    private List<SpeedTestRecord> speedTestRecords;
    private AuthRecord authRecord;
    private GeoRecord geoPointRecord;
    private List<ScanRecord> scanRecords;
    /**
     * An int that is always written as "wdr"; when addWiFiDisconnectReason is never called it
     * stays 0.
     */
    private int wiFiDisconnectReason;

    /**
     * Copies references only, so the part records and the two lists are shared with whoever built
     * them, and later changes to those lists appear in the JSON.
     */
    public ActiveRecord(ActiveRecordBuilder builder)
    {
        super(builder);

        activeStartRecord = builder.activeStartRecord;
        associationRecord = builder.associationRecord;
        networkRecord = builder.networkRecord;
        amIOnRecord = builder.amIOnRecord;
        speedTestRecords = builder.speedTestRecords;
        authRecord = builder.authRecord;
        geoPointRecord = builder.geoPointRecord;
        scanRecords = builder.scanRecords;
        wiFiDisconnectReason = builder.wiFiDisconnectReason;
    }

    public static class ActiveRecordBuilder extends RecordBuilder
    {
        private ActiveStartRecord activeStartRecord;
        private AssociationRecord associationRecord;
        private NetworkRecord networkRecord;
        private AmIOnRecord amIOnRecord;
        private List<SpeedTestRecord> speedTestRecords;
        private AuthRecord authRecord;
        private GeoRecord geoPointRecord;
        private List<ScanRecord> scanRecords;
        private int wiFiDisconnectReason;

        public ActiveRecordBuilder addActiveStartRecord(ActiveStartRecord record)
        {
            activeStartRecord = record;
            return this;
        }

        public ActiveRecordBuilder addAssociationRecord(AssociationRecord record)
        {
            associationRecord = record;
            return this;
        }

        public ActiveRecordBuilder addNetworkRecord(NetworkRecord record)
        {
            networkRecord = record;
            return this;
        }

        public ActiveRecordBuilder addAmIOnRecord(AmIOnRecord record)
        {
            amIOnRecord = record;
            return this;
        }

        /**
         * Despite the singular name it sets the whole speed test list, and a second call replaces
         * the first list.
         */
        public ActiveRecordBuilder addSpeedTestRecord(List<SpeedTestRecord> records)
        {
            speedTestRecords = records;
            return this;
        }

        public ActiveRecordBuilder addAuthRecord(AuthRecord record)
        {
            authRecord = record;
            return this;
        }

        public ActiveRecordBuilder addGeoPointRecord(GeoRecord record)
        {
            geoPointRecord = record;
            return this;
        }

        public ActiveRecordBuilder addScanRecords(List<ScanRecord> records)
        {
            scanRecords = records;
            return this;
        }

        public ActiveRecordBuilder addWiFiDisconnectReason(int reason)
        {
            wiFiDisconnectReason = reason;
            return this;
        }

        public ActiveRecord build()
        {
            return new ActiveRecord(this);
        }
    }

    /**
     * The JSON of each record, in order; also used by AmIOnRecord, AuthRecord and
     * ActiveStartRecord.
     */
    static JSONArray toJSONArray(List<? extends Record> records)
    {
        // Unlike the version in MobileRecord, it has no null checks, so the list and every entry
        // must be non-null. getJSONObject meets this for the list by checking it first, and the
        // order of the entries is kept.
        JSONArray array = new JSONArray();
        for (Record record : records)
        {
            array.put(record.getJSONObject());
        }
        return array;
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            // endTimeStamp is not set by this builder; it comes from the inherited Record state.
            jo.put("et", endTimeStamp);
            jo.put("wdr", wiFiDisconnectReason);
            // Each null part adds no key. For example, a session with only a start record and a
            // network record gives "et", "wdr", "as" and "nw".
            if (activeStartRecord != null)
                jo.put("as", activeStartRecord.getJSONObject());
            if (networkRecord != null)
                jo.put("nw", networkRecord.getJSONObject());
            if (associationRecord != null)
                jo.put("asc", associationRecord.getJSONObject());
            if (amIOnRecord != null)
                jo.put("ai", amIOnRecord.getJSONObject());
            if (authRecord != null)
                jo.put("au", authRecord.getJSONObject());
            if (geoPointRecord != null)
                jo.put("geo", geoPointRecord.getJSONObject());
            // An empty list is left out here, whereas MobileRecord writes an empty list as [], so
            // "sc" and "spt" are either absent or non-empty.
            if (scanRecords != null && !scanRecords.isEmpty())
                jo.put("sc", toJSONArray(scanRecords));
            if (speedTestRecords != null && !speedTestRecords.isEmpty())
                jo.put("spt", toJSONArray(speedTestRecords));
        }
        catch (JSONException je)
        {
            // A JSONException from put or from a nested part is caught, and the object is returned
            // with the keys added before it.
            Logger.e("OM.ActiveRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
