/*
 * Ends the FHIS machine from AuthenticateState: the table sends it to ExitState, and onEvent
 * broadcasts its code unchanged.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The FHIS login action failed with the given code.
 */
public class AuthenticationFailedEvt extends StateMachineEvent
{
	private final int resultCode;

	public AuthenticationFailedEvt(int resultCode)
	{
		super("AuthenticationFailedEvt");
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
