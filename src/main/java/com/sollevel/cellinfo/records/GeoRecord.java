/*
 * Adds no fields of its own. The constructor passes the builder straight to TimeStampRecord and
 * the builder adds nothing to RecordBuilder, so a built record writes only its ts key.
 */
package com.sollevel.cellinfo.records;

/**
 * The device's position for a session or a scan (SessionData.geoPointRecord, ScanRecord).
 * No SDK code gathers this data, so the record carries only its time stamp (TimeStampRecord); callers pass null or
 * an empty list where it is expected.
 */
public class GeoRecord extends TimeStampRecord
{
    public GeoRecord(GeoRecordBuilder builder)
    {
        super(builder);
    }

    public static class GeoRecordBuilder extends RecordBuilder
    {
    }
}
