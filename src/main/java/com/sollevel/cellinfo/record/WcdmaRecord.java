/*
 * Ties WcdmaRecord to WcdmaIdentityRecord and WcdmaSignalRecord through the builder's type
 * arguments; the fields and JSON come from CellRecord.
 */
package com.sollevel.cellinfo.record;

/**
 * One WCDMA cell seen by the device (see CellRecord).
 */
public class WcdmaRecord extends CellRecord
{
    public WcdmaRecord(WcdmaRecordBuilder builder)
    {
        super(builder);
    }

    public static class WcdmaRecordBuilder extends CellRecordBuilder<WcdmaIdentityRecord, WcdmaSignalRecord>
    {
        public WcdmaRecord build()
        {
            return new WcdmaRecord(this);
        }
    }
}
