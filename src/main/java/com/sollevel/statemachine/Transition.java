/*
 * An immutable pair of states; the event and lookup key are kept by TransitionTable, not here.
 */
package com.sollevel.statemachine;

/**
 * A move from one state to another. TransitionTable keys it by the triggering event class and the
 * from-state's name; a from-state named "AnyState" matches every current state.
 */
public class Transition
{
    private final State fromState;
    private final State toState;

    public Transition(State from, State to)
    {
        fromState = from;
        toState = to;
    }

    public State getFromState()
    {
        return fromState;
    }

    public State getToState()
    {
        return toState;
    }

    @Override
    public String toString()
    {
        // Relies on each State's toString, so the text shows whatever the states print.
        return String.format("%s => %s", fromState, toState);
    }
}
