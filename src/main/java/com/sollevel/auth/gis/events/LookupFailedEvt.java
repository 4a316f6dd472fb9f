/*
 * Carries the result code of a failed gateway lookup to the state machine, under the event name
 * LookupFailedEvt.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The lookup found no gateway to log in to, or failed with the given code.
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
