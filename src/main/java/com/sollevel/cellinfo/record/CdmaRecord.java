/*
 * Ties CdmaRecord to CdmaIdentityRecord and CdmaSignalRecord through the builder's type arguments;
 * the fields and JSON come from CellRecord.
 */
package com.sollevel.cellinfo.record;

/**
 * One CDMA cell seen by the device (see CellRecord).
 */
public class CdmaRecord extends CellRecord
{
    public CdmaRecord(CdmaRecordBuilder builder)
    {
        super(builder);
    }

    public static class CdmaRecordBuilder extends CellRecordBuilder<CdmaIdentityRecord, CdmaSignalRecord>
    {
        public CdmaRecord build()
        {
            return new CdmaRecord(this);
        }
    }
}
