/*
 * Carries the result code of a failed login to the state machine, under the event name
 * AuthFailureEvt.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login failed with the given code.
 */
public class AuthFailureEvt extends StateMachineEvent
{
	private final int resultCode;

	public AuthFailureEvt(int resultCode)
	{
		super("AuthFailureEvt");
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
