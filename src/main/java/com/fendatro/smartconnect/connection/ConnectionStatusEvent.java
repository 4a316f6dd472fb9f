package com.fendatro.smartconnect.connection;

/**
 * Immutable once built. The constructor is protected, so only this package or subclasses create
 * instances, and only the status code has a public getter.
 */
public class ConnectionStatusEvent extends NetworkEvent {

    private final int connectionStatusCode;

    private final int reasonCode;

    private final int subCode;

    private final Object payload;

    /**
     * Create the event object for the specified network with details of the
     * status, reason code, sub code and payload.
     *
     * @param network
     * @param connectionStatusCode
     * @param reasonCode
     * @param subCode
     * @param payload
     */
    protected ConnectionStatusEvent(Network2 network, int connectionStatusCode, int reasonCode, int subCode, Object payload) {
        super(network);

        this.connectionStatusCode = connectionStatusCode;
        this.reasonCode = reasonCode;
        this.subCode = subCode;
        this.payload = payload;
    }

    /**
     * Test this value with ConnectionCodes.isConnected and isDisconnected, which match 111 and
     * 112.
     */
    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
