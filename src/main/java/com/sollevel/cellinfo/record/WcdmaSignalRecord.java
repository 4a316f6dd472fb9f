/*
 * Adds no fields: the values, setters and "sl"/"asl"/"ss" JSON come from SignalRecord, and build()
 * only fixes the concrete type for WcdmaRecordBuilder.
 */
package com.sollevel.cellinfo.record;

/**
 * Signal of a WCDMA cell (see SignalRecord).
 */
public class WcdmaSignalRecord extends SignalRecord
{
    public WcdmaSignalRecord(WcdmaSignalRecordBuilder builder)
    {
        super(builder);
    }

    public static class WcdmaSignalRecordBuilder extends SignalRecordBuilder
    {
        public WcdmaSignalRecord build()
        {
            return new WcdmaSignalRecord(this);
        }
    }
}
