/*
 * A GisState with no added behavior, named DoneAuthenticatingState.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class DoneAuthenticatingState extends GisState {

	public DoneAuthenticatingState(StateMachine parent) {
		super("DoneAuthenticatingState", parent);
	}
}
