/*
 * Bundles a log type name with the listener to report to, so the handler of the forced collection
 * knows what to collect and whom to tell.
 */
package com.sollevel.events;

import com.fendatro.smartconnect.upload.UploadListener;

/**
 * Asks for the logs of one type ("activation" or "connection") to be collected now and uploaded,
 * reporting the upload to the callback.
 */
public class OMForceCollectLogsEvent extends OMEvent
{
    private final String logType;
    /**
     * Travels with the event so the handler can report the upload result back to whoever asked for
     * it.
     */
    private final UploadListener logUploadCallback;

    public OMForceCollectLogsEvent(String logType, UploadListener logUploadCallback)
    {
        this.logType = logType;
        this.logUploadCallback = logUploadCallback;
    }

    public String getLogType()
    {
        return logType;
    }

    public UploadListener getLogUploadCallback()
    {
        return logUploadCallback;
    }
}
