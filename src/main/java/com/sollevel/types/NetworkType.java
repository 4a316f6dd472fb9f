/*
 * Tells progress events about Wi-Fi apart from those about the mobile network.
 */
package com.sollevel.types;

/**
 * Network a connection progress event is about.
 */
public enum NetworkType
{
    WIFI,
    MOBILE
}
