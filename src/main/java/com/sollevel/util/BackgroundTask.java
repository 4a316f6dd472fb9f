/*
 * Thread subclass that runs the given job under a thread name, "BackgroundTask" unless one is
 * passed in.
 */
package com.sollevel.util;

/**
 * Runs a job on its own new thread; call start once.
 */
public class BackgroundTask extends Thread
{
    public BackgroundTask(Runnable job)
    {
        this(job, "BackgroundTask");
    }

    public BackgroundTask(Runnable job, String name)
    {
        super(job, name);
    }
}
