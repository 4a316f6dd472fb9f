/*
 * Groups the two callback interfaces a ConnectionManager notifies: one for connection status
 * changes and one for the signal level of the active network.
 */
package com.fendatro.smartconnect.connection;

/**
 * The listeners ConnectionManager calls back.
 */
public interface ConnectionListeners {

    /**
     * Told of every connection status change. The status codes are the 101-131 codes of
     * ConnectionCodes.getConnectionStatusCode; 111 is connected and 112 disconnected.
     */
    interface ConnectionStatusListener {

        /**
         * In ConnectionManagerImpl, reasonCode is the engine event's raw status code and payload
         * is its extras, passed on unchanged.
         */
        void onConnectionStatusChanged(int statusCode, int connectionType, Network2 network,
                                       int errorCode, int reasonCode, Object payload);
    }

    /**
     * Told of the signal level of the active network.
     */
    interface SignalLevelListener {

        void onSignalLevelChanged(Network2 network, int signalLevel);
    }
}
