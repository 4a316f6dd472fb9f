/*
 * Carries which action to run, by id, together with the FHIS data that the id is resolved against,
 * from AuthenticateEvt to the authenticate state.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.statemachine.Payload;

public class AuthenticatePayload extends Payload
{
	private final String actionId;
	private final FhisData fhisData;

	public AuthenticatePayload(String actionId, FhisData fhisData)
	{
		this.actionId = actionId;
		this.fhisData = fhisData;
	}

	public String getActionId()
	{
		return actionId;
	}

	public FhisData getFhisData()
	{
		return fhisData;
	}
}
