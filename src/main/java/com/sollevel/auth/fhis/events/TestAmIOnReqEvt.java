/*
 * Its code travels in a TestAmIOnPayload, not in a field. FhisStateMachine routes it from
 * LookupState or AuthenticateState to TestAmIOnState.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.payload.TestAmIOnPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The login was submitted: test whether the device is online. The code tells how it was submitted
 * (-1 an FHIS action, 22101, 22201 or 22301 the web view).
 */
public class TestAmIOnReqEvt extends StateMachineEvent
{
	public TestAmIOnReqEvt(int errorCode)
	{
		super("TestAmIOnReqEvt");
		payload = new TestAmIOnPayload(errorCode);
	}
}
