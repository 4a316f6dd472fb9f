/*
 * A bare event named LogoffDoneEvt that carries no payload and no result code.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The logoff is over, whatever the gateway answered.
 */
public class LogoffDoneEvt extends StateMachineEvent
{
	public LogoffDoneEvt()
	{
		super("LogoffDoneEvt");
	}
}
