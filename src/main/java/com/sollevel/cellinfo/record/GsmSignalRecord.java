/*
 * Adds no fields: the values, setters and "sl"/"asl"/"ss" JSON come from SignalRecord, and build()
 * only fixes the concrete type for GsmRecordBuilder.
 */
package com.sollevel.cellinfo.record;

/**
 * Signal of a GSM cell (see SignalRecord).
 */
public class GsmSignalRecord extends SignalRecord
{
    public GsmSignalRecord(GsmSignalRecordBuilder builder)
    {
        super(builder);
    }

    public static class GsmSignalRecordBuilder extends SignalRecordBuilder
    {
        public GsmSignalRecord build()
        {
            return new GsmSignalRecord(this);
        }
    }
}
