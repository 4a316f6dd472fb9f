/*
 * Holds only the Reason enum, whose single constant a disconnection event carries to say the
 * network refused the device.
 */
package com.sollevel.disconnect;

/**
 * Why a Wi-Fi network was disconnected; the reason travels as the extra object of a
 * disconnection event.
 */
public class DisconnectInfo
{
    public enum Reason
    {
        /** The network rejected the association or the credentials */
        Rejected
    }
}
