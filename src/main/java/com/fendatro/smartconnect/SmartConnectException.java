/*
 * Signals a SmartConnect request that cannot be served; SmartConnectManager.getContext throws it
 * with a fixed message until initialize has run.
 */
package com.fendatro.smartconnect;

/**
 * Thrown by the SmartConnect facade when a request cannot be served, for example before
 * SmartConnectManager.initialize has been called. It is unchecked because the app catches it
 * around ConnectionManager calls, whose interface methods declare no exceptions.
 */
public class SmartConnectException extends RuntimeException {

    public SmartConnectException(String message) {
        super(message);
    }
}
