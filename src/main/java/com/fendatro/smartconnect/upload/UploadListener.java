/*
 * Single callback for a user-started log upload, pairing a status code with its UploadStatus
 * result data.
 */
package com.fendatro.smartconnect.upload;

/**
 * Hears how a user-started log upload went. Status values: 1 the device is not connected,
 * 2 the upload failed, 3 the upload succeeded (the status then carries the ticket id).
 */
public interface UploadListener {

    void onUploadStatus(int status, UploadStatus data);
}
