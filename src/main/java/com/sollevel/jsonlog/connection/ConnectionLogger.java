/*
 * Uses the same id scheme as the activation logs, with its own static counter and id, for
 * connection attempts. collectLog runs the whole count, read and reset sequence inside one class
 * lock, so concurrent attempts cannot share an id. Plain log lines go straight to the SDK Logger.
 */
package com.sollevel.jsonlog.connection;

import com.fendatro.smartconnect.SmartConnectManager;
import com.sollevel.accumulator.Accumulator;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.util.Logger;

import java.util.UUID;

/**
 * Logging of connection attempts: lines go to the SDK log, and a failed attempt is saved as a
 * connection log bundle (JsonLogCollector) tagged with the current transaction id, which is then
 * renewed for the next attempt.
 */
public class ConnectionLogger
{
    private static final String TAG = "OM.ConnectionLogger";

    private static int counter;
    private static String transactionId;

    private ConnectionLogger()
    {
    }

    /**
     * Passes straight to Logger.i with the caller's tag; nothing is collected into a bundle.
     */
    public static void i(String tag, Object... args)
    {
        Logger.i(tag, args);
    }

    /**
     * Counts one more connection log bundle of this process.
     */
    public static synchronized void incrementCounter()
    {
        counter++;
    }

    /**
     * The id of the current bundle, "connection-<uuid>-<counter>", made on first use after a
     * reset.
     */
    public static synchronized String getTransactionId()
    {
        if (transactionId == null)
        {
            transactionId = "connection-" + UUID.randomUUID().toString() + "-" + counter;
        }
        return transactionId;
    }

    public static synchronized void resetTransactionId()
    {
        transactionId = null;
    }

    /**
     * Saves the logs of a connection attempt as a bundle on a background thread. The attempt's
     * accumulator supplies the start time and the authentication details; on an iPass network the
     * bundle is marked as an authentication log ("auth"), which a user-started upload sends first.
     */
    public static synchronized void collectLog(String ssid, String bssid, Accumulator accumulator,
                                               ConnectionEventType status, boolean isIpassNetwork, int statusCode)
    {
        Logger.i(TAG, "Connection log: ssid=", ssid, ", bssid=", bssid, ", status=", status,
                ", statusCode=", statusCode, ", iPass network=", isIpassNetwork);
        // Counting first means the id built next carries this bundle's number: the third failed
        // attempt gets an id ending in -3. This holds only if no id was left over from an earlier
        // getTransactionId call.
        incrementCounter();
        // The id is read inside the same lock, so it is fixed before resetTransactionId clears it.
        JsonLogCollector.getInstance(SmartConnectManager.getContext()).collectLogs("connection",
                getTransactionId(), ssid, bssid, accumulator, isIpassNetwork, true);
        // Resetting after each bundle makes the next attempt build a new id with a new UUID and
        // count.
        resetTransactionId();
    }
}
