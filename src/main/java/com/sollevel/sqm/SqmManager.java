/*
 * All record writes go through one synchronized method on a singleton. The record supplies its
 * text, path and append mode, and the manager opens, writes and closes the file. Each outcome
 * comes back as an SqmResult, so IO errors never reach the caller as exceptions.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes SQM records to their files, where an uploader (for Demeter records, DemeterUploader)
 * picks them up. Writes are serialized, so two records never interleave in one file.
 */
public class SqmManager
{
    private static final String TAG = "OM.SqmManager";

    private static SqmManager instance;

    private final Context context;

    private SqmManager(Context context)
    {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept.
     */
    public static synchronized SqmManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SqmManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the record's formatted text (UTF-8) to its file, appended or replacing the file as
     * the record asks.
     */
    public synchronized SqmResult writeSQMRecord(SqmRecord record)
    {
        // Formatting also runs inside the lock, so a slow record delays other writes. A null text
        // is reported before any file is touched.
        String text = record.getFormattedRecord(context);
        if (text == null)
        {
            Logger.e(TAG, "no formatted record for type ", record.getRecType());
            return SqmResult.INVALID_RECORD;
        }

        // The path comes from the record; a missing parent folder makes the open throw and gives
        // WRITE_FAILED.
        File file = new File(record.getFileName(context));
        Writer writer = null;
        try
        {
            // With append false, FileOutputStream truncates an existing file on open, so its old
            // content is gone even if the write then fails.
            writer = new OutputStreamWriter(new FileOutputStream(file, record.appendFile()), "UTF-8");
            writer.write(text);
            Logger.d(TAG, "SQM record of type ", record.getRecType(), " written to ", file.getName());
            return SqmResult.SUCCESS;
        }
        catch (IOException e)
        {
            Logger.e(TAG, "cannot write SQM record: ", e.getMessage());
            return SqmResult.WRITE_FAILED;
        }
        finally
        {
            // The writer is closed on every path; it is still null when the open itself failed.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }
}
