/*
 * Names an event and carries an optional context, accumulator and payload. When StateMachine takes
 * a transition for the event, it copies all three onto the target state before entering it.
 */
package com.sollevel.statemachine;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.events.OMEvent;

/**
 * (Abstract) StateMachine Event base class
 */
public abstract class StateMachineEvent extends OMEvent
{

    private StateContext context;
    private Accumulator accumulator;
    /**
     * Protected with no setter here, so subclasses fill it; the target state receives it through
     * setPayload.
     */
    protected Payload payload;
    protected final String name;
 
    public StateMachineEvent(String name)
    {
        this.name = name;
    }


    public Accumulator getAccumulator()
    {
        return accumulator;
    }


    public StateContext getContext()
    {
        return context;
    }

    public final String getName()
    {
        return name;
    }

    public Payload getPayload()
    {
        return payload;
    }

    /**
     * The accumulator given here becomes the target state's accumulator on transition.
     */
    public void setAccumulator(Accumulator accumulator)
    {
        this.accumulator = accumulator;
    }

}
