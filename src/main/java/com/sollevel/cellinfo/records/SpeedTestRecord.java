/*
 * Adds no fields of its own. The constructor passes the builder straight to TimeStampRecord and
 * the builder adds nothing to RecordBuilder, so a built record writes only its ts key.
 */
package com.sollevel.cellinfo.records;

/**
 * A speed test run during a session (SessionData.speedTestRecords).
 * No SDK code gathers this data, so the record carries only its time stamp (TimeStampRecord); callers pass null or
 * an empty list where it is expected.
 */
public class SpeedTestRecord extends TimeStampRecord
{
    public SpeedTestRecord(SpeedTestRecordBuilder builder)
    {
        super(builder);
    }

    public static class SpeedTestRecordBuilder extends RecordBuilder
    {
    }
}
