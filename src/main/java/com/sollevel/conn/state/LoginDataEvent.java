/*
 * Collects everything a login step needs on a WLAN network. Credentials, the am-I-on result and
 * the pre-auth probe response are fixed at construction. The am-I-on list, the inflight auth and
 * auth-check URLs, FhisLoginData, the login-after-am-I-on flag and the three ISEEL strings are
 * optional and filled in later through setters. Any of these not yet set reads back as null, or
 * false for the flag.
 */
package com.sollevel.conn.state;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.conn.ConnectionCredentials;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.ConnectionMode;
import com.sollevel.config.InflightUrl;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class LoginDataEvent extends ConnectionEvent
{
	private final ConnectionCredentials credentials;  
	private final ConfigHttpEvent amIOnResult;
	private final HttpResponse preAuthProbeResponse;

	private boolean dsLoginAfterAmIon;
	private FhisLoginData fhisLoginData;
	/**
	 * Stored by reference, so changes made to the list after setAmIonList are visible through
	 * getAmIonList.
	 */
	private ArrayList<AmIOnEntry> amIOnList;
	private InflightUrl inflightAuthUrl;
	private InflightUrl inflightAuthCheckUrl;
    /**
     * The public key, key version and algorithm have independent setters; nothing here checks that
     * all three are set together.
     */
    private String iseelPublicKey;
    private String iseelKeyVersion;
    private String iseelAlgorithm;

	public LoginDataEvent(ConnectionMode mode, WlanNetwork networkId, ConnectionCredentials credentials, ConfigHttpEvent amIOnResult, HttpResponse preAuthProbeResponse)
	{
		super(mode, networkId);
		this.amIOnResult = amIOnResult;
		this.preAuthProbeResponse = preAuthProbeResponse;
		this.credentials = credentials;
	}
	
	public ConfigHttpEvent getAmIOnResult()
	{
		return amIOnResult;
	}

	public ArrayList<AmIOnEntry> getAmIonList()
	{
		return amIOnList;
	}
	
	public ConnectionCredentials getCredentials()
	{
		return credentials;
	}

	public FhisLoginData getFhisLoginData()
	{
		return fhisLoginData;
	}

    public String getISEELAlgorithm() {
        return iseelAlgorithm;
    }

    public String getISEELKeyVersion() {
        return iseelKeyVersion;
    }

    public String getISEELPublicKey() {
        return iseelPublicKey;
    }


    public InflightUrl getInflightAuthCheckUrl()
	{
		return inflightAuthCheckUrl;
	}

	public InflightUrl getInflightAuthUrl()
	{
		return inflightAuthUrl;
	}

	public HttpResponse getPreAuthProbeResponse()
	{
		return preAuthProbeResponse;
	}

	public boolean isDSLoginAfterAmIon()
	{
		return dsLoginAfterAmIon;
	}

	public void setAmIonList(ArrayList<AmIOnEntry> amIonList)
	{
		this.amIOnList = amIonList;
	}

	public void setDSLoginAfterAmIon(boolean dsLoginAfterAmIon)
	{
		this.dsLoginAfterAmIon = dsLoginAfterAmIon;
	}

	/**
	 * Named setFhisLoginInfo, but it fills the same field that getFhisLoginData returns.
	 */
	public void setFhisLoginInfo(FhisLoginData fhisLoginData)
	{
		this.fhisLoginData = fhisLoginData;
	}

    public void setISEELAlgorithm(String algorithm) {
        iseelAlgorithm = algorithm;
    }

    public void setISEELKeyVersion(String keyVersion) {
        iseelKeyVersion = keyVersion;
    }

    public void setISEELPublicKey(String publicKey) {
        iseelPublicKey = publicKey;
    }


    public void setInflightAuthCheckUrl(InflightUrl inflightAuthCheckUrl)
	{
		this.inflightAuthCheckUrl = inflightAuthCheckUrl;
	}

	public void setInflightAuthUrl(InflightUrl inflightAuthUrl)
	{
		this.inflightAuthUrl = inflightAuthUrl;
	}

}
