/*
 * A plain holder with public fields. actions starts as an empty list, so code can add to it and
 * iterate it without a null check.
 */
package com.sollevel.preauth.model;

import java.util.ArrayList;

/**
 * The pre-auth definition of one SSID, read from profile.xml:
 * {@code <network ssid="Cafe" probeResponse="true" loginDomain="Mozilla/5.0"> <action .../> </network>}.
 * probeResponse and loginDomain are handed to the pre-auth probe as its "follow HTML
 * redirects" flag and its user agent. The actions are tried in order.
 */
public class PreAuthNetwork
{
    public String ssid;
    public boolean probeResponse;
    public String loginDomain;
    public ArrayList<PreAuthAction> actions = new ArrayList<PreAuthAction>();
}
