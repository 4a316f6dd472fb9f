/*
 * Ties GsmRecord to GsmIdentityRecord and GsmSignalRecord through the builder's type arguments;
 * the fields and JSON come from CellRecord.
 */
package com.sollevel.cellinfo.record;

/**
 * One GSM cell seen by the device (see CellRecord).
 */
public class GsmRecord extends CellRecord
{
    public GsmRecord(GsmRecordBuilder builder)
    {
        super(builder);
    }

    public static class GsmRecordBuilder extends CellRecordBuilder<GsmIdentityRecord, GsmSignalRecord>
    {
        public GsmRecord build()
        {
            return new GsmRecord(this);
        }
    }
}
