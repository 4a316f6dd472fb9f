/*
 * Ends the machine from LookupState: FhisStateMachine moves to ExitState and broadcasts the code
 * unchanged.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The FHIS lookup failed with the given code.
 */
public class LookupFailedEvt extends StateMachineEvent
{
	private final int resultCode;

	public LookupFailedEvt(int resultCode)
	{
		super("LookupFailedEvt");
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
