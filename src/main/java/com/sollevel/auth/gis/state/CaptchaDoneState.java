/*
 * A GisState with no added behavior, named CaptchaDoneState.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class CaptchaDoneState extends GisState {

	public CaptchaDoneState(StateMachine parent) {
		super("CaptchaDoneState", parent);
	}
}
