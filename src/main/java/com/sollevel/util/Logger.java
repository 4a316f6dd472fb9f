/*
 * Joins each call's arguments into one message, sends it to logcat and, once a log folder is set,
 * appends a stamped line to a size-capped pair of files. init, resetTransactionId, writeLine and
 * the temp-copy methods all take the Logger class lock, so a rollover, an id change or a copy
 * never interleaves with a line being appended. Lines logged before init reach logcat only;
 * nothing is buffered for later.
 */
package com.sollevel.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The SDK's logger. Every line goes to android.util.Log and, once init has been given a context, to
 * the log files in the app's private "LOG" folder (Context.getDir("LOG")), where the JSON log
 * collector picks them up:
 * <ul>
 * <li>logFileName: every d/e/i/v/w line and logDiagInfoEx; when it passes MAX_FILE_SIZE it is moved
 * to secondaryLogFileName and a new one is started.</li>
 * <li>tsLogFileName: the troubleshooting log of logDiagInfo and logDiagInfoEx (gateway responses,
 * login start and end); it rolls over into its backup the same way.</li>
 * </ul>
 * The temp copies are made by createTempLogFiles and createTempTSLogFiles so that the collector can
 * zip a stable copy while logging goes on. Each line carries the current transaction id, which
 * resetTransactionId renews when a new connection starts, so the lines of one attempt can be found.
 */
public final class Logger
{
    public static final String logFileName = "OMLog.txt";
    public static final String secondaryLogFileName = "OMLog_1.txt";
    public static final String tsLogFileName = "OMTroubleshoot.txt";
    public static final String uploadLogFileName = "OMUpload.txt";

    public static final String tempLogFileName = "OMLog.tmp";
    public static final String tempSecondaryLogFileName = "OMLog_1.tmp";
    public static final String tempTsLogFileName = "OMTroubleshoot.tmp";
    public static final String tempTsBackupLogFileName = "OMTroubleshoot_1.tmp";

    private static final String tsBackupLogFileName = "OMTroubleshoot_1.txt";
    private static final String LOG_DIR = "LOG";
    private static final String DEFAULT_TAG = "OM";
    /**
     * 524288 bytes; a file rolls over on the first write after it has grown past this, so it can
     * exceed it by one line.
     */
    private static final long MAX_FILE_SIZE = 512 * 1024;

    /**
     * Null until init; while null every file operation returns at once.
     */
    private static File logDir;
    /**
     * Set when the class loads, so lines carry an id even before the first resetTransactionId.
     */
    private static String transactionId = newTransactionId();

    private Logger()
    {
    }

    /**
     * Turns on the log files: from now on lines are also written to the app's "LOG" folder.
     */
    public static synchronized void init(Context context)
    {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // getDir creates the folder when missing; calling init again points logDir at the same
        // folder.
        logDir = appContext.getDir(LOG_DIR, Context.MODE_PRIVATE);
    }

    public static void d(String tag, Object... args)
    {
        log(Log.DEBUG, tag, args);
    }

    public static void e(String tag, Object... args)
    {
        log(Log.ERROR, tag, args);
    }

    /**
     * A message without a tag, logged under "OM".
     */
    public static void e(String msg)
    {
        log(Log.ERROR, DEFAULT_TAG, new Object[] { msg });
    }

    public static void i(String tag, Object... args)
    {
        log(Log.INFO, tag, args);
    }

    /**
     * A message without a tag, logged under "OM".
     */
    public static void i(String msg)
    {
        log(Log.INFO, DEFAULT_TAG, new Object[] { msg });
    }

    public static void v(String tag, Object... args)
    {
        log(Log.VERBOSE, tag, args);
    }

    public static void w(String tag, Object... args)
    {
        log(Log.WARN, tag, args);
    }

    /**
     * Writes to the troubleshooting log only (and to logcat at debug level); meant for long text
     * such as gateway responses.
     */
    public static void logDiagInfo(String tag, Object... args)
    {
        String msg = buildMessage(args);
        Log.d(tag, msg);
        writeLine(tsLogFileName, tsBackupLogFileName, Log.DEBUG, tag, msg);
    }

    /**
     * Writes to the main log and to the troubleshooting log.
     */
    public static void logDiagInfoEx(String tag, Object... args)
    {
        String msg = buildMessage(args);
        Log.i(tag, msg);
        // The message is built once and written to both files, so the two lines differ at most in
        // time stamp.
        writeLine(logFileName, secondaryLogFileName, Log.INFO, tag, msg);
        writeLine(tsLogFileName, tsBackupLogFileName, Log.INFO, tag, msg);
    }

    /**
     * Starts a new transaction id; later lines carry the new id.
     */
    public static synchronized void resetTransactionId()
    {
        // Takes the same lock as writeLine, so each line carries either the old id or the new one.
        transactionId = newTransactionId();
    }

    /**
     * Copies the main log and its secondary into their temp files (a missing log gives no temp
     * file).
     */
    public static synchronized void createTempLogFiles()
    {
        if (logDir == null) {
            return;
        }
        // The two copies are independent: a missing main log does not stop the secondary from
        // being copied.
        copy(new File[] { new File(logDir, logFileName) }, new File(logDir, tempLogFileName));
        copy(new File[] { new File(logDir, secondaryLogFileName) }, new File(logDir, tempSecondaryLogFileName));
    }

    /**
     * Copies the troubleshooting log into tempTsLogFileName. When it has rolled over, the backup
     * followed by the current log (the whole history) goes into tempTsBackupLogFileName.
     */
    public static synchronized void createTempTSLogFiles()
    {
        if (logDir == null) {
            return;
        }
        File ts = new File(logDir, tsLogFileName);
        File backup = new File(logDir, tsBackupLogFileName);
        copy(new File[] { ts }, new File(logDir, tempTsLogFileName));
        if (backup.exists()) {
            // Backup first, then the current log, so the combined file reads oldest to newest.
            copy(new File[] { backup, ts }, new File(logDir, tempTsBackupLogFileName));
        }
    }

    private static void log(int priority, String tag, Object[] args)
    {
        String msg = buildMessage(args);
        // String.valueOf turns a null tag into "null" for logcat; the file line formats null the
        // same way through %s.
        Log.println(priority, String.valueOf(tag), msg);
        writeLine(logFileName, secondaryLogFileName, priority, tag, msg);
    }

    private static String buildMessage(Object[] args)
    {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    // A Throwable argument is expanded to its full stack trace instead of only its
                    // toString.
                    sb.append(Log.getStackTraceString((Throwable) arg));
                } else {
                    // Arguments are joined with no separator, so callers supply their own spacing,
                    // as in ("compress failed: ", message).
                    sb.append(String.valueOf(arg));
                }
            }
        }
        return sb.toString();
    }

    private static synchronized void writeLine(String fileName, String backupName, int priority, String tag, String msg)
    {
        if (logDir == null) {
            return;
        }
        File file = new File(logDir, fileName);
        // length is 0 for a missing file, so the first line after init or a rollover never
        // triggers another rollover.
        if (file.length() > MAX_FILE_SIZE) {
            File backup = new File(logDir, backupName);
            // Deleting the old backup first keeps at most two files per log; what that backup held
            // is dropped.
            backup.delete();
            file.renameTo(backup);
        }

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Produces "<time> <pid>-<tid> <level>/<tag> [<transaction id>]: <message>" and a newline;
        // a multi-line message such as a stack trace keeps its own line breaks after that single
        // prefix.
        String line = String.format(Locale.US, "%s %d-%d %s/%s [%s]: %s\n", time, Process.myPid(),
                Process.myTid(), levelName(priority), tag, transactionId, msg);
        FileWriter writer = null;
        try {
            // The true flag appends; FileWriter creates the file when missing, which is how a
            // fresh log starts after a rollover.
            writer = new FileWriter(file, true);
            writer.write(line);
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "cannot write log file " + fileName + ": " + e.getMessage());
        } finally {
            close(writer);
        }
    }

    private static void copy(File[] sources, File target)
    {
        // Deleted up front so that when no source exists the target is gone rather than holding an
        // earlier copy.
        target.delete();
        OutputStream out = null;
        try {
            for (File source : sources) {
                if (!source.exists()) {
                    continue;
                }
                // The output is opened lazily on the first existing source, so the existing
                // sources are concatenated in array order into one file.
                if (out == null) {
                    out = new FileOutputStream(target);
                }
                InputStream in = new FileInputStream(source);
                try {
                    // copyStream does not close out, which lets the next source be appended to the
                    // same stream.
                    FileHelper.copyStream(in, out);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "cannot copy log file to " + target.getName() + ": " + e.getMessage());
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c)
    {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String levelName(int priority)
    {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                // INFO and any priority not listed, such as Log.ASSERT, are written as "I".
                return "I";
        }
    }

    private static String newTransactionId()
    {
        // %08x prints the int as unsigned hex padded to eight digits: 255 gives "000000ff" and -1
        // gives "ffffffff", so the id always has eight characters.
        return String.format("%08x", new Random().nextInt());
    }
}
