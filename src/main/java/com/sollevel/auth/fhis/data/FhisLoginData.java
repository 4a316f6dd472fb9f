/*
 * A mutable bean for one FHIS login. Every field stays null until its setter runs, and it is
 * Serializable together with the FhisData it holds.
 */
package com.sollevel.auth.fhis.data;

import java.io.Serializable;

/**
 * The network an FHIS login is for, and the FHIS data known for it (null when the hotspot is not
 * in the FHIS data; the FHIS web view then submits the landing page's first form).
 */
public class FhisLoginData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String ssid;
	private String bssid;
	private FhisData fhisData;

	public String getSsid()
	{
		return ssid;
	}

	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public String getBssid()
	{
		return bssid;
	}

	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

	public FhisData getFhisData()
	{
		return fhisData;
	}

	public void setFhisData(FhisData fhisData)
	{
		this.fhisData = fhisData;
	}
}
