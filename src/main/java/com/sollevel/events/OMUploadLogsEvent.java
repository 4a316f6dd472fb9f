package com.sollevel.events;

/**
 * Asks the log manager to start uploading the collected logs.
 */
public class OMUploadLogsEvent extends OMEvent
{
}
