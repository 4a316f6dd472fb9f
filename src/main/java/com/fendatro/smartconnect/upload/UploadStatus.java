package com.fendatro.smartconnect.upload;

/**
 * The result data of a log upload: the log service's ticket id (empty unless the upload
 * succeeded) and the id of this device, which support staff use to find the log.
 */
public class UploadStatus {

    private final String ticketId;

    private final String deviceId;

    public UploadStatus(String ticketId, String deviceId) {
        this.ticketId = ticketId;
        this.deviceId = deviceId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
