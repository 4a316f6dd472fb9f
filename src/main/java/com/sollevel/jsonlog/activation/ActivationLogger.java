/*
 * Keeps process-wide static state, a bundle counter and an id built on demand, behind methods that
 * lock the class, so counting, reading and resetting never see a half-made id.
 */
package com.sollevel.jsonlog.activation;

import java.util.UUID;

/**
 * Transaction ids of the activation log bundles. Each bundle gets its own id: the collector
 * counts the bundle with incrementCounter, tags its database row with getTransactionId, and
 * resetTransactionId makes the next bundle start a fresh id.
 */
public class ActivationLogger
{
    private static int counter;
    private static String transactionId;

    private ActivationLogger()
    {
    }

    /**
     * Counts one more activation log bundle of this process.
     */
    public static synchronized void incrementCounter()
    {
        counter++;
    }

    /**
     * The id of the current bundle, "activation-<uuid>-<counter>", made on first use after a
     * reset.
     */
    public static synchronized String getTransactionId()
    {
        if (transactionId == null)
        {
            transactionId = "activation-" + UUID.randomUUID().toString() + "-" + counter;
        }
        return transactionId;
    }

    /**
     * Without this call every later bundle would reuse the same id, because getTransactionId only
     * builds one while the field is null.
     */
    public static synchronized void resetTransactionId()
    {
        transactionId = null;
    }
}
