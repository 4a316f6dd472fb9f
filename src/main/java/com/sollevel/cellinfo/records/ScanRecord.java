/*
 * Groups one scan's results with the context records captured at the same moment. The values are
 * copied from a ScanRecordBuilder, whose add methods each set one part and return the builder for
 * chaining. getJSONObject always writes the time stamp and nests each non-null part under its own
 * key: nl, geo, mob or ar. Each part's JSON is produced when getJSONObject runs, not when the
 * record is built.
 */
package com.sollevel.cellinfo.records;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollevel.cellinfo.record.MobileRecord;
import com.sollevel.cellinfo.record.NetworkListRecord;
import com.sollevel.cellinfo.record.Record;
import com.sollevel.util.Logger;

/**
 * One Wi-Fi scan: when it was made, the access points found (NetworkListRecord), and what was
 * known at that moment about position, mobile cells and the user's activity. Any part may be null
 * and is then left out.
 */
public class ScanRecord extends Record
{
    private NetworkListRecord scanListRecord;
    private GeoRecord geoRecord;
    private MobileRecord mobileRecord;
    private ActivityRecognitionRecord activityRecognitionRecord;

    /**
     * The parts are assigned here once, so a later add call on the same builder does not change a
     * record that is already built.
     */
    public ScanRecord(ScanRecordBuilder builder)
    {
        super(builder);

        scanListRecord = builder.scanListRecord;
        geoRecord = builder.geoRecord;
        mobileRecord = builder.mobileRecord;
        activityRecognitionRecord = builder.activityRecognitionRecord;
    }

    public static class ScanRecordBuilder extends RecordBuilder
    {
        private NetworkListRecord scanListRecord;
        private GeoRecord geoRecord;
        private MobileRecord mobileRecord;
        private ActivityRecognitionRecord activityRecognitionRecord;

        public ScanRecordBuilder addScanListRecord(NetworkListRecord record)
        {
            scanListRecord = record;
            return this;
        }

        public ScanRecordBuilder addGeoRecord(GeoRecord record)
        {
            geoRecord = record;
            return this;
        }

        public ScanRecordBuilder addMobileRecord(MobileRecord record)
        {
            mobileRecord = record;
            return this;
        }

        public ScanRecordBuilder addActivityRecognitionRecord(ActivityRecognitionRecord record)
        {
            activityRecognitionRecord = record;
            return this;
        }

        public ScanRecord build()
        {
            return new ScanRecord(this);
        }
    }

    @Override
    public JSONObject getJSONObject()
    {
        JSONObject jo = new JSONObject();

        // Each part is tested for null before it is serialised, because a call on a null reference
        // would throw a NullPointerException, and the catch below handles only JSONException.
        try
        {
            jo.put("ts", timeStamp);
            // The network list is written through getJSONArray; its getJSONObject is always null.
            if (scanListRecord != null)
                jo.put("nl", scanListRecord.getJSONArray());
            if (geoRecord != null)
                jo.put("geo", geoRecord.getJSONObject());
            if (mobileRecord != null)
                jo.put("mob", mobileRecord.getJSONObject());
            if (activityRecognitionRecord != null)
                jo.put("ar", activityRecognitionRecord.getJSONObject());
        }
        catch (JSONException je)
        {
            Logger.e("OM.ScanRecord", "JSONException: " + je.getMessage());
        }

        return jo;
    }
}
