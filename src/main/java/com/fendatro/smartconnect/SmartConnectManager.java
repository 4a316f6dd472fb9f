/*
 * Holds the SDK's process-wide state in static fields and makes initialize a gate for everything
 * else: getContext throws SmartConnectException until an application context is stored, and
 * getConnectionManager, the suspend calls and extractLogs all go through it first. Suspend and
 * resume only flip the connection engine's suspended flag. extractLogs works on its own thread: it
 * saves the current logs, copies the sendable bundles into an extract directory, zips them into
 * the cache directory and reports back on the main looper.
 */
package com.fendatro.smartconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.ConnectionManagerImpl;
import com.sollevel.config.ClientConfig;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.jsonlog.JsonLogManager;
import com.sollevel.jsonlog.JsonLogUtils;
import com.sollevel.jsonlog.connection.ConnectionLogger;
import com.sollevel.util.CompressionUtils;
import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;
import com.sollevel.util.StorageUtils;
import com.sollevel.utils.BatteryHelper;

import java.io.File;
import java.util.List;

/**
 * Entry point of the SmartConnect SDK. The app calls initialize once with its SDK key, then takes
 * the ConnectionManager from here. Suspend stops the SDK's Wi-Fi work for a logged-out user and
 * resume restarts it; the suspended state is kept across restarts.
 */
public class SmartConnectManager {

    /**
     * Stored as the application context so that a static reference does not hold on to an
     * activity. It stays null until initialize runs, and getContext treats that null as the
     * not-initialized signal.
     */
    private static Context appContext;

    /**
     * Built once by getConnectionManager and reused, so every caller shares one set of registered
     * listeners.
     */
    private static ConnectionManager connectionManager;

    private static JsonLogManager jsonLogManager;

    private SmartConnectManager() {
    }

    /**
     * Keeps the SDK key in ClientConfig, where the activation request reads it, and the
     * application context, turns on the SDK's log files and battery monitoring, and starts the connection engine and the
     * log manager (log collection and upload). A second call replaces key and context; engine and
     * log manager are started once.
     */
    public static synchronized void initialize(String key, Context context) {
        // A null context throws here, before any field or subsystem is touched.
        appContext = context.getApplicationContext();
        Logger.init(appContext);
        BatteryHelper.register(appContext);
        ClientConfig.getInstance(appContext).setSDKKey(key);
        com.sollevel.conn.ConnectionManager.getInstance(appContext).initialize();
        com.sollevel.cellinfo.DemeterManager.getInstance(appContext).start();
        if (jsonLogManager == null) {
            jsonLogManager = new JsonLogManager(appContext);
        }
    }

    /**
     * The application context given to initialize.
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new SmartConnectException("SmartConnectManager is not initialized");
        }
        return appContext;
    }

    /**
     * Synchronized so that two threads racing on the first call still get one instance with one
     * set of engine subscriptions.
     */
    public static synchronized ConnectionManager getConnectionManager() {
        // Called only for its throw, so that an uninitialized SDK fails before
        // ConnectionManagerImpl, whose constructor also needs the context, is built.
        getContext();
        if (connectionManager == null) {
            connectionManager = new ConnectionManagerImpl();
        }
        return connectionManager;
    }

    /**
     * The suspended state lives in the engine, so these three methods keep none themselves; each
     * throws before initialize.
     */
    public static boolean isSuspended() {
        return com.sollevel.conn.ConnectionManager.getInstance(getContext()).isSuspended();
    }

    public static void suspend() {
        com.sollevel.conn.ConnectionManager.getInstance(getContext()).setSuspended(true);
    }

    public static void resume() {
        com.sollevel.conn.ConnectionManager.getInstance(getContext()).setSuspended(false);
    }

    /**
     * Saves the current SDK logs as a connection log bundle (JsonLogCollector), then zips the saved
     * log bundles (the ones JsonLogUtils.getSendLogFiles picks) into one file and hands its path to
     * the listener on the main thread; with no saved logs the listener gets false and null.
     */
    public static void extractLogs(final LogExtractListener listener) {
        // Resolved on the calling thread, so a missing initialize throws to the caller rather than
        // inside the worker.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean status = false;
                String filePath = null;
                // Increment, collect and reset run in this order so the bundle is saved under the
                // id read between them; resetting first would tag it with a different id.
                ConnectionLogger.incrementCounter();
                JsonLogCollector.getInstance(context).collectConnectionLogsInSync(
                        ConnectionLogger.getTransactionId(), "", "", null, false);
                ConnectionLogger.resetTransactionId();
                List<String> logFiles = JsonLogUtils.getSendLogFiles(context);
                // With no sendable bundles the zip step is skipped, and the listener gets false
                // and a null path.
                if (!logFiles.isEmpty()) {
                    File extractDir = StorageUtils.getSubDirectory(context, "JsonLogs", "extract");
                    // The directory is emptied first, so the zip holds only this call's bundles
                    // and not files left from an earlier extraction.
                    for (File old : extractDir.listFiles()) {
                        old.delete();
                    }
                    try {
                        for (String logFile : logFiles) {
                            new FileHelper(extractDir.getAbsolutePath() + File.separator
                                    + new File(logFile).getName()).copyFile(new File(logFile));
                        }
                        // The zip has a fixed name, so each call overwrites the last one; deleting
                        // it first keeps a stale zip from passing the exists check if compression
                        // writes nothing.
                        File zipFile = new File(context.getCacheDir(), "smartconnect_logs.zip");
                        zipFile.delete();
                        CompressionUtils.addFilesToRootDirectoryOfZipFile(extractDir, zipFile.getAbsolutePath());
                        status = zipFile.exists();
                        filePath = status ? zipFile.getAbsolutePath() : null;
                    } catch (Exception e) {
                        status = false;
                    }
                }
                final boolean extracted = status;
                final String path = filePath;
                // The listener always runs on the main looper, whether or not a zip was made.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogExtracted(extracted, path);
                    }
                });
            }
        }).start();
    }
}
