/*
 * Holds only what TimeStampRecord and RecordBuilder carry, with no fields or JSON writing of its
 * own.
 */
package com.sollevel.cellinfo.records;

/**
 * What the user was doing (still, walking, in a vehicle, ...) when a scan was made (ScanRecord).
 * No SDK code gathers this data, so the record carries only its time stamp (TimeStampRecord); callers pass null or
 * an empty list where it is expected.
 */
public class ActivityRecognitionRecord extends TimeStampRecord
{
    public ActivityRecognitionRecord(ActivityRecognitionRecordBuilder builder)
    {
        super(builder);
    }

    /**
     * Adds no setters, so records built from it differ only in their base values.
     */
    public static class ActivityRecognitionRecordBuilder extends RecordBuilder
    {
    }
}
