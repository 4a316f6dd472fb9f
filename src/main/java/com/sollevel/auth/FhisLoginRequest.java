/*
 * Immutable holder of the FHIS login data and the am-i-on list; FhisAuthenticator uses the
 * configured list instead when this one is null or empty.
 */
package com.sollevel.auth;

import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * An FHIS login: the network it is for and the am-i-on entries that tell when it has worked.
 */
public class FhisLoginRequest extends LoginRequest
{
	private final FhisLoginData loginData;
	private final ArrayList<AmIOnEntry> amIOnList;

	public FhisLoginRequest(FhisLoginData loginData, ArrayList<AmIOnEntry> amIOnList)
	{
		this.loginData = loginData;
		this.amIOnList = amIOnList;
	}

	public FhisLoginData getLoginData()
	{
		return loginData;
	}

	public ArrayList<AmIOnEntry> getAmIOnList()
	{
		return amIOnList;
	}
}
