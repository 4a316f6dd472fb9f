/*
 * The only event that leads to DoneState. FhisStateMachine broadcasts its code and then moves on
 * to ExitState.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The am-i-on test after the login ended with the given code (22000, 22100, 22200, 22300 online).
 */
public class TestAmIOnResultEvt extends StateMachineEvent
{
	private final int resultCode;

	public TestAmIOnResultEvt(int resultCode)
	{
		super("TestAmIOnResultEvt");
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
