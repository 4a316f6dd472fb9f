/*
 * IO failures in SqmManager come back as WRITE_FAILED rather than as exceptions.
 */
package com.sollevel.sqm;

/**
 * Outcome of SqmManager.writeSQMRecord.
 */
public enum SqmResult
{
    SUCCESS,
    /** getFormattedRecord gave no text, so nothing was written */
    INVALID_RECORD,
    /** The file could not be written */
    WRITE_FAILED
}
