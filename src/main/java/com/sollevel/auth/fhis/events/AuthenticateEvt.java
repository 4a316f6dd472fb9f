/*
 * Wraps the matched action id and the FHIS data in an AuthenticatePayload, kept in the inherited
 * payload field. FhisStateMachine routes this event from LookupState to AuthenticateState.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.payload.AuthenticatePayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The landing page matched an "http" action of the FHIS data: run it.
 */
public class AuthenticateEvt extends StateMachineEvent
{
	public AuthenticateEvt(String actionId, FhisData fhisData)
	{
		super("AuthenticateEvt");
		payload = new AuthenticatePayload(actionId, fhisData);
	}
}
