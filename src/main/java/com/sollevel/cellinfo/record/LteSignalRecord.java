/*
 * Adds no fields: the values, setters and "sl"/"asl"/"ss" JSON come from SignalRecord, and build()
 * only fixes the concrete type for LteRecordBuilder.
 */
package com.sollevel.cellinfo.record;

/**
 * Signal of a LTE cell (see SignalRecord).
 */
public class LteSignalRecord extends SignalRecord
{
    public LteSignalRecord(LteSignalRecordBuilder builder)
    {
        super(builder);
    }

    public static class LteSignalRecordBuilder extends SignalRecordBuilder
    {
        public LteSignalRecord build()
        {
            return new LteSignalRecord(this);
        }
    }
}
