/*
 * Ties LteRecord to LteIdentityRecord and LteSignalRecord through the builder's type arguments;
 * the fields and JSON come from CellRecord.
 */
package com.sollevel.cellinfo.record;

/**
 * One LTE cell seen by the device (see CellRecord).
 */
public class LteRecord extends CellRecord
{
    public LteRecord(LteRecordBuilder builder)
    {
        super(builder);
    }

    public static class LteRecordBuilder extends CellRecordBuilder<LteIdentityRecord, LteSignalRecord>
    {
        public LteRecord build()
        {
            return new LteRecord(this);
        }
    }
}
