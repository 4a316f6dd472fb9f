/*
 * An eager singleton with no state of its own. Every query looks up the SSID's NetworkPolicy
 * through ConfigManager.getActiveNetworkPolicy at call time, so answers follow whichever profile
 * is active at that moment. Each method turns a null policy into its documented default, so
 * callers check only the returned value.
 */
package com.sollevel.config;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.config.timeout.TimeoutType;
import com.sollevel.conn.wlan.WlanNetwork;

/**
 * Per-SSID service policy of the active profile (policy.xml in the "Profile" directory): step
 * timeouts, redirects, in-flight URLs, FHIS data, TLS protocols, roaming, and the login failures
 * after which an am-i-on check is made. An SSID without a {@code <network ssid="..."/>} element, or no loaded
 * profile, gets the defaults: no timeout (the caller keeps its own), no redirects, no URL map, the
 * platform's TLS protocols, not roaming, no am-i-on check.
 */
public class ServiceConfig
{
    private static final ServiceConfig instance = new ServiceConfig();

    private ServiceConfig()
    {
    }

    /**
     * Reads the policy of the active profile, whichever ConfigManager.getInstance loaded last.
     */
    public static ServiceConfig getInstance()
    {
        return instance;
    }

    /**
     * The timeouts of one step on this SSID, or null when the policy sets none.
     */
    public TimeoutConfig getTimeout(String ssid, TimeoutType type)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        // A policy that exists but has no entry for this step still gives null, from the map
        // lookup.
        return p == null ? null : p.timeouts.get(type);
    }

    /**
     * The in-flight portal URLs of this SSID, or null when it has none.
     */
    public InflightUrlMap getUrlMap(String ssid)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        // An empty map is reported as null, so callers test only for null to choose between the
        // in-flight service and the plain check.
        return (p == null || p.urlMap.isEmpty()) ? null : p.urlMap;
    }

    public boolean isAutoRedirectEnabled(String ssid, RedirectConfig.Target target)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        return p != null && p.redirect.isEnabled(target);
    }

    /**
     * True when the policy marks the network as a roaming one, for which the user is asked
     * before logging in.
     */
    public boolean isRoaming(WlanNetwork network)
    {
        // network must not be null; its ssid field selects the policy.
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(network.ssid);
        return p != null && p.roaming;
    }

    /**
     * True when a login to this SSID that failed with failureCode is followed by an am-i-on check
     * (the policy lists the code in amIOnRequiredCodes).
     */
    public boolean isAmIonRequired(String ssid, int failureCode)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        // No policy, or a code missing from the list, gives false.
        return p != null && p.amIOnRequiredCodes.contains(failureCode);
    }

    /**
     * The FHIS data ("fhisconfig") of this SSID, or null when it has none.
     */
    public FhisData getFhisData(String ssid)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        // A new FhisData is built from the stored config on every call.
        return (p == null || p.fhisConfig == null) ? null : new FhisData(p.fhisConfig);
    }

    /**
     * The TLS protocols a login to this SSID may use, or null for the platform's defaults.
     */
    public String[] getTLSProtocols(String ssid)
    {
        ConfigManager.NetworkPolicy p = ConfigManager.getActiveNetworkPolicy(ssid);
        // The stored array itself is returned, not a copy, so changes a caller makes to it affect
        // later callers.
        return p == null ? null : p.tlsProtocols;
    }
}
