/*
 * Holds the timeout of one step as a first-attempt value plus an ordered list of retry values, all
 * in seconds. The retry count is always the size of that list, so callers walk the iterator and
 * use one timeout per retry.
 */
package com.sollevel.config.timeout;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Timeout of one step on one SSID: the timeout of the first attempt and the timeouts of the
 * retries, all in seconds. Read from the policy, for example
 * {@code <timeout type="AM_I_ON" default="25" retries="30,40"/>}.
 */
public class TimeoutConfig
{
    private final int defaultTimeout;
    private final List<Integer> retryTimeouts;

    public TimeoutConfig(int defaultTimeout, List<Integer> retryTimeouts)
    {
        this.defaultTimeout = defaultTimeout;
        // The list is stored as given and not copied.
        this.retryTimeouts = retryTimeouts;
    }

    /**
     * Timeout of the first attempt, in seconds.
     */
    public int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    /**
     * Number of configured retries, one per retry timeout.
     */
    public int getRetryAttempts()
    {
        // Derived from the list, for example retries "30,40" give 2.
        return retryTimeouts.size();
    }

    /**
     * The retry timeouts in seconds, in the order the retries are made. The iterator is read-only.
     */
    public Iterator<Integer> getRetryAttemptsIterator()
    {
        // The wrapper blocks remove through the iterator. The underlying list is still the
        // caller's, so the caller's later changes to it show through.
        return Collections.unmodifiableList(retryTimeouts).iterator();
    }
}
