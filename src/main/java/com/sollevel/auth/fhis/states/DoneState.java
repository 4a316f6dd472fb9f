package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * DoneState
 *
 * A state the FHIS state machine enters after completing its task successfully.
 *
 */
public class DoneState extends FhisBaseState
{
    /**
     * Adds no behaviour of its own; only the state name differs.
     */
    public DoneState(StateMachine machine)
    {
        super("DoneState", machine);
    }
}
