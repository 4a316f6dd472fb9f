package com.sollevel.config.timeout;

/**
 * The steps of a connection that have a per-SSID timeout in the policy (policy.xml,
 * {@code <timeout type="AM_I_ON" .../>}).
 */
public enum TimeoutType
{
    /** The internet (am-i-on) check after the IP address is acquired */
    AM_I_ON,
    /** The post of the user credentials to a captive portal */
    AUTH_POST_CRED
}
