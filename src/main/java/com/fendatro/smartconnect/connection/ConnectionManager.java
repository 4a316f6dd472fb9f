package com.fendatro.smartconnect.connection;

/**
 * ConnectionManager interface allows client subsystems to connect and disconnect from networks.
 * Clients can listen for network status events such as associated, connected, disconnected, password required, etc.
 */
public interface ConnectionManager {

    /**
     * Scan and refresh cached list of available Network2 instances.
     */
    void startScanForNetworks();

    /**
     * Disconnection from active network.
     * @param profile NetworkProfile
     * @return boolean
     */
    boolean disconnect(NetworkProfile profile);

    /**
     * enabling auto connect policy.
     * @param enabled boolean
     * @return boolean
     */
    boolean enableAutoConnect(boolean enabled);

    /**
     * Connect to network specified by the given NetworkProfile.
     * @param profile NetworkProfile
     * @return boolean
     */
    boolean connect(NetworkProfile profile);

    /**
     * Register to get connection status callback.
     * @param listener ConnectionStatusListener
     */
    void registerConnectionStatusListener(ConnectionListeners.ConnectionStatusListener listener);

    /**
     * Remove the attached listener if any.
     * @param listener ConnectionStatusListener
     */
    void removeConnectionListener(ConnectionListeners.ConnectionStatusListener listener);

    /**
     * Register to get periodic signal strength.
     * @param listener SignalLevelListener
     */
    void registerSignalLevelListener(ConnectionListeners.SignalLevelListener listener);

    /**
     * Unregister to get signal level events
     * @param listener SignalLevelListener
     */
    void removeSignalLevelListener(ConnectionListeners.SignalLevelListener listener);

    /**
     * Get a cached list of visible Network2 instances.
     * @return NetworkList
     */
    NetworkList getNetworks();

    /**
     * Get the active network (if any).
     * @return Network2
     */
    Network2 getActiveNetwork();
}
