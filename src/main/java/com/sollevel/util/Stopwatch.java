/*
 * Tracks one interval on SystemClock.elapsedRealtime, which keeps counting through deep sleep and
 * is not moved by wall-clock changes.
 */
package com.sollevel.util;

import android.os.SystemClock;

/**
 * Measures the time between start and stop on the monotonic clock. Before start the elapsed time
 * is 0; while running it is the time since start.
 */
public class Stopwatch
{
    private long startMillis;
    private long stopMillis;
    private boolean started;
    private boolean running;

    public void start()
    {
        startMillis = SystemClock.elapsedRealtime();
        started = true;
        running = true;
    }

    public void stop()
    {
        // A second stop, or one before start, changes nothing, so the first stop time is kept.
        if (running) {
            stopMillis = SystemClock.elapsedRealtime();
            running = false;
        }
    }

    public long getElapsedTimeSecs()
    {
        if (!started) {
            return 0;
        }
        // Integer division drops partial seconds: 2999 ms reports 2.
        return ((running ? SystemClock.elapsedRealtime() : stopMillis) - startMillis) / 1000;
    }
}
