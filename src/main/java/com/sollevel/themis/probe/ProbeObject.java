/*
 * Pairs a network with an auth method as one probe target, with equals and hashCode both keyed on
 * SSID and method, so equal targets collapse in a set or map.
 */
package com.sollevel.themis.probe;

import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;

/**
 * A network to probe and the auth method to probe it with. Two are equal when SSID and method are.
 */
public class ProbeObject
{
	private final WlanNetwork network;
	private final AuthMethod authMethod;

	public ProbeObject(WlanNetwork network, AuthMethod authMethod)
	{
		this.network = network;
		this.authMethod = authMethod;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ProbeObject)) {
			return false;
		}
		ProbeObject other = (ProbeObject) o;
		// Only the SSID is compared, so two network objects with the same SSID count as the same
		// probe whatever else differs; the enum method is compared by identity.
		return network.ssid.equals(other.network.ssid) && authMethod == other.authMethod;
	}

	@Override
	public int hashCode()
	{
		return network.ssid.hashCode() * 31 + (authMethod == null ? 0 : authMethod.hashCode());
	}
}
