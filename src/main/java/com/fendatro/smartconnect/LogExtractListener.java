package com.fendatro.smartconnect;

/**
 * Receives the result of SmartConnectManager.extractLogs.
 */
public interface LogExtractListener {

    /**
     * @param status   true when a zip of the logs was written
     * @param filePath path of the zip file, or null when status is false
     */
    void onLogExtracted(boolean status, String filePath);
}
