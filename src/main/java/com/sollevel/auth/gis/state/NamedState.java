package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

/**
 * <p>A state whose name is given explicitly, so the same class can be used
 * under different state names.
 * </p>
 */
public class NamedState extends GisState {

	/**
	 * Behaves exactly like GisState; only the name differs per instance.
	 */
	public NamedState(String stateName, StateMachine parent) {
		super(stateName, parent);
	}

}
