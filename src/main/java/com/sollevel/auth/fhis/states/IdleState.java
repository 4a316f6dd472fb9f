package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * IdleState
 *
 * The idle state of the FhisStateMachine.
 *
 */
public class IdleState extends FhisBaseState
{
    /**
     * Adds no behaviour of its own; only the state name differs.
     */
    public IdleState(StateMachine machine)
    {
        super("IdleState", machine);
    }

}
