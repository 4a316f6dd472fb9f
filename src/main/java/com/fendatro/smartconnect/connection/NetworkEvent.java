/*
 * Holds the network an event refers to; the protected constructor leaves creation to subclasses
 * and this package.
 */
package com.fendatro.smartconnect.connection;

/**
 * Base of the events this package hands to its listeners; each one is about a single network.
 */
public class NetworkEvent {

    private final Network2 network;

    protected NetworkEvent(Network2 network) {
        this.network = network;
    }

    public Network2 getNetwork() {
        return network;
    }
}
