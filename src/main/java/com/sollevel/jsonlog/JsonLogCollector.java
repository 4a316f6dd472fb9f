/*
 * Collects diagnostic log files into a zip under the JsonLogs "send" directory and records each
 * zip in LogDatabase as a pending activation or connection entry. The public entry points run
 * performLogCollection either on the caller's thread or on a new thread. performLogCollection
 * checks free internal memory and trims old zips to keep the send folder under its size limit. It
 * then inserts the database row, and only when that insert returns a positive id does it copy logs
 * into the JsonLogs "temp" directory, zip that directory into "send" and delete it. The zip name
 * comes from the connection start time, and a single instance lives in a static field.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.RecordItem;
import com.sollevel.config.ActivationSettings;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.eventbus.EventBus;
import com.sollevel.storage.LogDatabase;
import com.sollevel.util.CompressionUtils;
import com.sollevel.utils.DiagnosticsSnapshot;
import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;
import com.sollevel.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonLogCollector
{
    private static final String TAG = "SMC.JsonLogCollector";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static JsonLogCollector instance;
    private LogDatabase logDatabase;
    /**
     * Read from a resource and compared against getDirectorySize, which sums File.length values,
     * so it acts as a byte limit.
     */
    private int logFolderSizeLimit;
    /**
     * Compared against StorageUtils.getFreeInternalMemoryInKB, so it is treated as kilobytes.
     */
    private int internalMemoryThreshold; //amount of disk space needed before we'll write a logfile
    private Context context;

    /**
     * Private, so instances come only from getInstance; both limits are read once here and never
     * refreshed.
     */
    private JsonLogCollector(Context ctx)
    {
        context = ctx;
        logFolderSizeLimit = context.getResources().getInteger(R.integer.log_folder_size);
        internalMemoryThreshold = context.getResources().getInteger(R.integer.internal_memory_space);
        logDatabase = LogDatabase.getInstance(context);
    }

    /**
     * Turns userInitiated into the integer flag stored in the connection row, for example true
     * becomes 1.
     */
    private int boolToInt(boolean val)
    {
        return val?1:0;

    }

    /**
     * Returns ConnectionStartMillis only for an accumulator named exactly "ConnectionInfo" that
     * has a non-empty value. A null accumulator, another name or a missing value all fall back to
     * the current time in milliseconds. The result is both the row timestamp and the zip name
     * suffix, for example "12345" gives "log_12345".
     */
    private String getConnectionStartTime(Accumulator accumulator)
    {
        String startTime = "";
        if(accumulator!=null)
        {
            if (accumulator.getName()!=null && accumulator.getName().equals("ConnectionInfo"))
            {
                startTime = accumulator.getValue("ConnectionStartMillis");
                if (StringUtils.isNullOrEmpty(startTime))
                    startTime = String.valueOf(System.currentTimeMillis());
            } else
                startTime = String.valueOf(System.currentTimeMillis());
        } else
            startTime = String.valueOf(System.currentTimeMillis());

        return startTime;
    }

    /**
     * The details object is filled only when the accumulator has an "Authentication" child;
     * otherwise an empty details object is serialized. baseSessionId and connectionStatusCode come
     * from the outer accumulator, while per-connection details come from the children of
     * "Authentication". Integer.parseInt throws NumberFormatException on a non-numeric code, and
     * nothing here catches it.
     */
    private String buildAuthenticationJson(Accumulator authAccumulator, boolean userInitiated)
    {
        TicketClient.AuthenticationDetails authDetails = new TicketClient.AuthenticationDetails();
        if (authAccumulator!=null)
        {
            Accumulator accAuth = authAccumulator.getAccumulator("Authentication");
            if (accAuth!=null)
            {
                // Type is "auth" only for user-initiated collections and empty otherwise.
                authDetails.type = userInitiated?"auth":"";
                String baseSessionId = authAccumulator.getValue("baseSessionId");
                authDetails.baseSessionId = StringUtils.isNullOrEmpty(baseSessionId)?"":baseSessionId;
                String connectionStatusCode = authAccumulator.getValue("connectionStatusCode");
                if (!StringUtils.isNullOrEmpty(connectionStatusCode))
                    authDetails.statusCode = Integer.parseInt(connectionStatusCode);

                for (RecordItem item : accAuth.getList())
                {
                    if (item!=null && item instanceof Accumulator)
                    {
                        Accumulator acc = (Accumulator) item;
                        TicketClient.AuthenticationDetails.ConnectionDetail detail = new TicketClient.AuthenticationDetails.ConnectionDetail();

                        String connectionStatus = acc.getValue("connectionStatus");
                        // Children whose connectionStatus is "0" are kept; children with any other
                        // status, or with none, add no detail.
                        if (!StringUtils.isNullOrEmpty(connectionStatus) && connectionStatus.equalsIgnoreCase("0")) //only interested in good connections
                        {
                            detail.name = acc.getName();
                            String statusCode = acc.getValue("connectionStatusCode");
                            if (!StringUtils.isNullOrEmpty(statusCode))
                                detail.statusCode = Integer.parseInt(statusCode);
                            String sessionId = acc.getValue("sessionId");
                            if (!StringUtils.isNullOrEmpty(sessionId))
                                detail.sessionId = sessionId;
                            authDetails.connectionDetails.add(detail);
                        }
                    }
                }
            }
        }
        return authDetails.toJson().toString();
    }

    /**
     * Removes the whole temp directory after its contents are zipped, so the next collection
     * starts with an empty temp folder. Failures are logged and swallowed.
     */
    private void deleteTempLogs()
    {
        try
        {
            File tmpDir = StorageUtils.getSubDirectory(context, "JsonLogs", "temp");
            FileHelper tmpDirHelper = new FileHelper(tmpDir.getAbsolutePath());
            tmpDirHelper.delete();
        } catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes in three stages: non-auth failure records, then activation records, then connection
     * records. Each later list is sorted by LogRecord's natural order before use. A stage runs
     * only if the folder is still over the limit after the previous one.
     */
    private void trimLogsToSizeLimit(File sendDir)
    {
        //first, remove the failed log records
        List<TicketClient.LogRecord> records = logDatabase.getNonAuthFailures(0);

        removeEntriesUntilUnderLimit(records, sendDir);

        //if this isn't enough, remove activation and then connection logs
        long sendDirSize = getDirectorySize(sendDir);
        if (sendDirSize > logFolderSizeLimit)
        {
            records = logDatabase.getAllActivationData();
            Collections.sort(records);
            removeEntriesUntilUnderLimit(records, sendDir);
            sendDirSize = getDirectorySize(sendDir);
            if (sendDirSize > logFolderSizeLimit)
            {
                records = logDatabase.getAllConnectionData();
                Collections.sort(records);
                removeEntriesUntilUnderLimit(records, sendDir);
            }
        }
    }

    /**
     * Null streams are skipped, and an IOException is logged rather than thrown, so it cannot
     * replace the outcome of the caller's try block.
     */
    private void closeQuietly(InputStream fis, OutputStream fos)
    {
        try
        {
            if (fis != null)
                fis.close();
            if (fos != null)
                fos.close();
        } catch (IOException e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes send/<name>.zip, for example "log_12345" maps to send/log_12345.zip; a null or empty
     * name does nothing.
     */
    private void deleteZipFile(String name)
    {
        if (!StringUtils.isNullOrEmpty(name))
        {
            //build the filepath
            File zipFile = StorageUtils.getSubDirectory(context, "JsonLogs", "send");
            String zipFilePath = zipFile.getAbsolutePath() + File.separator + name + ".zip";
            zipFile = new FileHelper(zipFilePath);
            if (zipFilePath.contains(name))
                zipFile.delete();
        }
    }

    /**
     * Copies a file from the app's private "LOG" directory into temp under zipEntryName, in
     * 1024-byte chunks, then deletes the source. A missing source returns silently, exceptions are
     * logged, and the streams are closed in finally.
     */
    private void copyLogFile(String logFileName, String zipEntryName)
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try
        {
            File parentDir = context.getDir("LOG", Context.MODE_PRIVATE);
            File fLogFile = new File(parentDir.getAbsolutePath() + File.separator + logFileName);
            if (fLogFile.exists() == false)
            {
                return;
            }

            File fZipEntryName = new File(StorageUtils.getSubDirectory(context, "JsonLogs", "temp").getAbsolutePath() + File.separator + zipEntryName);

            fis = new FileInputStream(fLogFile);
            fos = new FileOutputStream(fZipEntryName);

            byte[] buf = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, so the loop stops on any non-positive count.
            while ((i = fis.read(buf)) > 0)
            {
                fos.write(buf, 0, i);
            }

            // The source is deleted only after the whole copy loop has run without an exception.
            if (fLogFile.exists())
            {
                fLogFile.delete();
            }

        } catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        } finally
        {
            closeQuietly(fis, fos); //close input and output streams if open
        }
    }

    /**
     * Synchronized on the instance, so background and in-sync collections never interleave on the
     * shared temp and send folders.
     */
    private synchronized void performLogCollection(String logType, String transactionId, String ssid, String bssid, Accumulator authAccumulator, boolean userInitiated, boolean useMasterThread)
    {
        Logger.i(TAG, new Object[]{"Initiating Log collection"});

        DiagnosticsSnapshot.createSnapshot(context, false);
        long kbFreeSpace = StorageUtils.getFreeInternalMemoryInKB();
        File sendDir = StorageUtils.getSubDirectory(context, "JsonLogs", "send");
        long sendDirSize = getDirectorySize(sendDir);

        // When free space is not above the threshold, nothing is written at all, not even the
        // database row.
        if (kbFreeSpace > internalMemoryThreshold)
        {
            // Trimming happens before the new zip is added, so the new zip can leave the folder
            // over the limit until the next collection.
            if (sendDirSize > logFolderSizeLimit)
            {
                trimLogsToSizeLimit(sendDir);
            }

            File tmpDir = StorageUtils.getSubDirectory(context, "JsonLogs", "temp");

            String connectionTimeStamp = getConnectionStartTime(authAccumulator);

            // For example, timestamp 12345 gives send/log_12345.zip; two collections with the same
            // start time target the same zip path.
            String logZipName = "log_" + connectionTimeStamp;
            String zipFilePath = sendDir.getAbsolutePath() + File.separator + logZipName + ".zip";

            long result = 0;

            switch (logType)
            {
                case "connection":
                    int quickConnect = boolToInt(userInitiated);

                        // The row is inserted as "Pending" with the zip name before the zip
                        // exists; the zip is built only when the insert returns a positive result.
                        result = logDatabase.insertConnectionData(transactionId, ssid, bssid, getUserIdentity(), connectionTimeStamp, logZipName, "Pending", quickConnect, buildAuthenticationJson(authAccumulator, userInitiated));

                    if (result > 0)
                    {
                        // Order matters: fill temp, zip temp into send, then delete temp so stale
                        // files are not zipped next time.
                        collectTempLogFiles(authAccumulator); //copy the log files to the temp dir
                        CompressionUtils.addFilesToRootDirectoryOfZipFile(tmpDir, zipFilePath);
                        deleteTempLogs();
                    }
                    break;

                case "activation":
                    result = logDatabase.insertActivationData(transactionId, connectionTimeStamp, logZipName, "Pending");

                    if (result > 0)
                    {
                        collectTempLogFiles(authAccumulator); //copy the log files to the temp dir
                        CompressionUtils.addFilesToRootDirectoryOfZipFile(tmpDir, zipFilePath);
                        deleteTempLogs();

                        // Only the async collectLogs path passes useMasterThread true; the in-sync
                        // variants never broadcast the upload event.
                        if (useMasterThread)
                        {
                            EventBus.getInstance().broadcast(new OMUploadLogsEvent());
                        }
                    }
                    break;

                default:
                    break;
            }
        } else
        {
            Logger.e(TAG, "Not enough space in internal memory. Not writing logs");
        }
    }

    /**
     * Walks the records in list order, deleting each row and its zip. It rechecks the folder size
     * after every deletion and stops once the size is at or below the limit. A null or empty list
     * does nothing.
     */
    private void removeEntriesUntilUnderLimit(List<TicketClient.LogRecord> records, File sendDir)
    {
        if (records != null && records.size() > 0)
        {
            for (TicketClient.LogRecord rec : records)
            {
                logDatabase.deleteEntry(rec.id, rec.zipName, context);
                deleteZipFile(rec.zipName);
                if (getDirectorySize(sendDir) <= logFolderSizeLimit)
                    break;
            }
        }
    }

    /**
     * Sums the byte lengths of regular files directly inside the directory; subdirectories are
     * neither counted nor entered. Returns 0 when the directory is empty or listFiles returns
     * null.
     */
    private long getDirectorySize(File sendDir)
    {
        long result = 0;

        if (sendDir.listFiles() != null && sendDir.listFiles().length > 0)
        {
            for (int i = 0; i < sendDir.listFiles().length; i++)
            {
                // Get size of each file and sum them
                File eachFile = sendDir.listFiles()[i];
                if (eachFile.isFile())
                    result += eachFile.length();
            }
        }
        return result;
    }

    /**
     * Builds prefix + name + "@" + domain only when name is non-empty, and otherwise returns an
     * empty string. A trailing "@" left by an empty domain is removed: prefix "x/", name "bob",
     * domain "" gives "x/bob@", which becomes "x/bob".
     */
    private String getUserIdentity()
    {
        String username = "";

        ActivationSettings settings = ActivationSettings.getInstance(context);
        String prefix = settings.getPrefix();
        String name = settings.getUserName();
        String domain = settings.getDomain();

        if (!StringUtils.isNullOrEmpty(name))
            username = String.format("%s%s@%s", prefix, name, domain);

        if (username.endsWith("@"))
        {
            StringBuilder builder = new StringBuilder(username);
            builder.deleteCharAt(builder.length() - 1);
            username = builder.toString();
        }
        return username;
    }

    /**
     * Logger first creates temp copies of its own logs, which are then copied into temp under the
     * final names. After that come the accumulator JSON, the extra files-dir folder and the
     * remaining LOG files. Any exception stops the remaining steps and is logged at info level.
     */
    private void collectTempLogFiles(Accumulator authAccumulator)
    {
        try
        {
            Logger.createTempLogFiles();

            copyLogFile(Logger.tempLogFileName, Logger.logFileName);
            copyLogFile(Logger.tempSecondaryLogFileName, Logger.secondaryLogFileName);

            Logger.createTempTSLogFiles();
            copyLogFile(Logger.tempTsLogFileName, Logger.tsLogFileName);
            copyLogFile(Logger.tempTsBackupLogFileName, Logger.tsLogFileName);

            writeAccumulatorJson(authAccumulator);

            copyDevicescapeFiles();
            copyLogFiles(); //other files
        } catch (Exception e)
        {
            Logger.i(TAG, new Object[]{e.getMessage()});
        }
    }

    /**
     * Copies a fixed subfolder of the app files directory into temp under the same name, but only
     * when that subfolder exists.
     */
    private void copyDevicescapeFiles()
    {
        //get any devicescape log files, if exist
        try
        {
            String currDevicescapeDir = context.getFilesDir().getAbsolutePath() + File.separator + "devicescape";
            FileHelper currDevicescapeHelper = new FileHelper(currDevicescapeDir);
            if (currDevicescapeHelper.exists())
            {
                String devicescapePath = StorageUtils.getSubDirectory(context, "JsonLogs", "temp").getAbsolutePath() + File.separator + "devicescape";
                FileHelper devicescapeHelper = new FileHelper(devicescapePath);
                devicescapeHelper.copyDir(new File(currDevicescapeDir));
            }
        } catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void writeAccumulatorJson(Accumulator authAccumulator)
    {
        if (authAccumulator != null)
        {
            try
            {
                String email = ActivationSettings.getInstance(context).getActivationEmail();
                String username = ActivationSettings.getInstance(context).getUserName();
                String zipDir = StorageUtils.getSubDirectory(context, "JsonLogs", "temp").getAbsolutePath();
                String accFileName = zipDir + File.separator + "accumulator.json";
                FileHelper accFileHelper = new FileHelper(accFileName);

                if (accFileHelper.exists())
                    accFileHelper.delete();

                FileWriter accFileWriter = new FileWriter(new File(accFileName));
                BufferedWriter accOut = new BufferedWriter(accFileWriter);
                String auth = authAccumulator.toString();
                auth = StorageUtils.obfuscateParam(auth, username, 2, false);
                auth = StorageUtils.obfuscateParam(auth, email, 2, false);
                accOut.write(auth);
                accOut.close();
            } catch (Exception e1)
            {
                Logger.e(TAG, e1.getMessage());
            }
        }
    }

    /**
     * Copies every regular file in the private LOG directory into temp except the listed names.
     * Those names are either already copied under that name by collectTempLogFiles or left out
     * entirely. A failed copy is logged, and the remaining files are still copied.
     */
    private void copyLogFiles()
    {
        //don't send upload log file
        List<String> skipFiles = new ArrayList<String>();
        skipFiles.add(Logger.logFileName);
        skipFiles.add(Logger.secondaryLogFileName);
        skipFiles.add(Logger.tsLogFileName);
        skipFiles.add(Logger.uploadLogFileName);
        skipFiles.add("OMDiagnostic.xml");

        //all other files in this folder will be sent
        String tmpDir = StorageUtils.getSubDirectory(context, "JsonLogs", "temp").getAbsolutePath();

        File parentDir = context.getDir("LOG", Context.MODE_PRIVATE);

        File[] files = parentDir.listFiles();

        for (File f : files)
        {
            if (f.isFile() && !skipFiles.contains(f.getName()))
            {
                try
                {
                    FileHelper currFileHelper = new FileHelper(tmpDir + File.separator + f.getName());
                    currFileHelper.copyFile(f);
                } catch (Exception e)
                {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Creates the instance on the first call; later calls ignore ctx.
     */
    public synchronized static JsonLogCollector getInstance(Context ctx)
    {
        if(instance == null)
        {
            instance = new JsonLogCollector(ctx);
        }

        return instance;
    }

    /**
     *
     * @param transactionId synchronous version of the log collection - blocks the calling thread
     */

    public synchronized void collectActivationLogsInSync(String transactionId)
    {
        // Runs on the caller's thread with no accumulator, so the timestamp is the current time
        // and no upload event is broadcast.
        performLogCollection("activation", transactionId, null, null, null, false, false);
    }

    /**
     *
     * @param transactionId synchronous version of the log collection - blocks the calling thread
     */
    public synchronized void collectConnectionLogsInSync(String transactionId, String ssid, String bssid, Accumulator ticketClientAccumulator, boolean quickConnect)
    {
        // quickConnect becomes userInitiated, so it sets the row's flag and the "auth" type in the
        // authentication JSON.
        performLogCollection("connection", transactionId, ssid, bssid, ticketClientAccumulator, quickConnect, false);
    }

    /**
     *
     * @param transactionId async version of log collection - no SSID, BSSID
     *
     */
    public synchronized void collectLogs(String logType, String transactionId)
    {
        // Runs with useMasterThread true, so a successful "activation" collection broadcasts
        // OMUploadLogsEvent afterwards.
        collectLogs(logType, transactionId, null, null, null, false, true);
    }

    /**
     *
     * @param transactionId async version of log collection
     *
     */

    public synchronized void collectLogs(final String logType, final String transactionId, final String ssid, final String bssid, final Accumulator ticketClientAccumulator, final boolean quickConnect, final boolean useMasterThread)
    {
        // Returns right after starting the thread; the collection work itself is serialized by
        // performLogCollection's lock, not by this method's.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run()
            {
                performLogCollection(logType, transactionId , ssid, bssid, ticketClientAccumulator, quickConnect, useMasterThread);
            }
        });
        t.start();
    }
}
