/*
 * Carries the ticket id of a finished log upload to UploadListener; getTicketId returns it
 * unchanged.
 */
package com.fendatro.smartconnect.upload;

/**
 * The result data of a log upload: the log service's ticket id (empty unless the upload
 * succeeded).
 */
public class UploadStatus {

    private final String ticketId;

    /**
     * No listener reads the device id, so it is not kept.
     */
    public UploadStatus(String ticketId, String deviceId) {
        this.ticketId = ticketId;
    }

    public String getTicketId() {
        return ticketId;
    }
}
