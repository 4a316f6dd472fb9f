/*
 * The contract between a record and SqmManager. The manager calls getFormattedRecord, getFileName
 * and appendFile for each write and uses getRecType only in its log lines. The other members give
 * other code access to attributes and the per-type log file.
 */
package com.sollevel.sqm;

import android.content.Context;

/**
 * A service quality (SQM) record that SqmManager writes to a file: the record type, the text to
 * write (getFormattedRecord), the file it goes to and whether it is appended to that file.
 */
public interface SqmRecord
{
    /**
     * True when the text is appended to an existing file, false when it replaces the file.
     */
    boolean appendFile();

    boolean containsAttribute(String key);

    /**
     * The value of an attribute, null when it was never set.
     */
    String getAtrributeValue(String attrName);

    /**
     * Full path of the file the record is queued in for upload.
     */
    String getFileName(Context context);

    /**
     * The record as written to the file; null when it could not be formatted.
     */
    String getFormattedRecord(Context context);

    String getRecType();

    /**
     * Full path of the log file kept per record type.
     */
    String getSQMLogFileName(Context context);

    String getSubRecType();
}
