package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * ExitState
 *
 * A state the FhisStateMachine enters before quitting.
 *
 */
public class ExitState extends FhisBaseState
{

    /**
     * Adds no behaviour of its own; only the state name differs.
     */
    public ExitState(StateMachine machine)
    {
        super("ExitState", machine);
    }
}
