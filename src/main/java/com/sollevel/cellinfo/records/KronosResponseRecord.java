/*
 * Adds no fields of its own. The constructor passes the builder straight to TimeStampRecord and
 * the builder adds nothing to RecordBuilder, so the record serialises to nothing but its ts key.
 */
package com.sollevel.cellinfo.records;

/**
 * A Kronos service answer that fed the decision to connect (ActiveStartRecordData.kronosResponseList).
 * No SDK code gathers this data, so the record carries only its time stamp (TimeStampRecord); callers pass null or
 * an empty list where it is expected.
 */
public class KronosResponseRecord extends TimeStampRecord
{
    public KronosResponseRecord(KronosResponseRecordBuilder builder)
    {
        super(builder);
    }

    public static class KronosResponseRecordBuilder extends RecordBuilder
    {
    }
}
