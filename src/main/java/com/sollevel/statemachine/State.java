package com.sollevel.statemachine;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;

/**
 * Base class for all States in a state machine.
 */
public abstract class State
{

    private boolean active;
    protected StateContext context;
    protected Accumulator accumulator;

    protected final Context appContext;
    protected final String label;
    protected final String name;
    protected Payload payload;
    protected final StateMachine stateMachine;

    /**
     * sm must not be null, because the app context is read from it immediately.
     */
    public State(String name, StateMachine sm)
    {
        appContext = sm.getAppContext();
        this.name = name;
        this.label = this.name;
        stateMachine = sm;
    }

    /**
     * Set only by StateMachine: on the initial state before its onEnter at start, and by
     * setNewState, cleared on the state being left before its onExit, set on the new state before
     * its onEnter.
     */
    final void setActive(boolean state)
    {
        active = state;
    }


    /**
     * Returns false when this state has no accumulator yet (one is handed over from the triggering
     * event on transition) or when the inner one is null.
     */
    protected boolean addAccumulator(Accumulator innerAccumulator)
    {
        boolean accumulatorAdded = false;
        if ((accumulator != null) && (innerAccumulator != null)) {
            accumulator.addAccumulator(innerAccumulator);
            accumulatorAdded = true;
        }
        return accumulatorAdded;
    }

    /**
     * Add an inner LeafAccumulator within the Accumulator
     * @param accum   LeafAccumulator to be added to the main Accumulator
     * @return True if the inner LeafAccumulator was added; False otherwise.
     */
    protected boolean addLeafAccumulator(LeafAccumulator accum)
    {
        boolean accumulatorAdded = false;

        if ((accumulator != null) && (accum != null)) {
            accumulator.addLeafAccumulator(accum);
            accumulatorAdded = true;
        }
        return accumulatorAdded;
    }

    /**
     * The name of the states is used for comparison.
     * @param obj State object
     * @return true if the two states have the same name, else false
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Equality is by name only, so two distinct State objects with the same name are treated
        // as the same state by setNewState and the final-state check.
        final State state = (State) obj;
        return (state == null) ? false : this.name.equals(state.name);
    }

    public Accumulator getAccumulator()
    {
        return accumulator;
    }

    public final String getName()
    {
        return name;
    }

    public Payload getPayload()
    {
        return payload;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * This is called when an Entry Action is executed due to a state-transition
     *
     * Entry Actions are specific to each activity the state machine has to
     * support. This method should be overridden by all States and should contain
     * Entry Actions that need to be executed in a State when a transition completes.
     *
     */
    public void onEnter()
    {
    }


    /**
     * This is called when an Exit Action is executed due to a state-transition
     *
     * Exit Actions are specific to each activity the state machine has to
     * support. This method should be overridden by all States and should contain
     * Exit Actions that need to be executed in a State when a transition completes.
     *
     */
    public void onExit()
    {
    }

    /**
     * This is called when a state's timer expires
     *
     * In order to support state-specific actions to be executed upon state timeout
     * this method should overridden in all States. Implementations of this method
     * should contain the logic that belongs specifically to that state.
     *
     */
    public void onTimeout()
    {
    }

    /**
     * Sends an event to its state machine
     *
     * @param evt will be sent to state machine as soon as possible
     *
     */
    protected boolean postEvent(StateMachineEvent evt)
    {
        // Returns false when there is no machine; the machine's postEvent also returns false when
        // it is not running.
        if (stateMachine == null) {
            return false;
        }
        
        return stateMachine.postEvent(evt);
    }

    /**
     * Sends an event to its state machine, after a delay
     *
     * @param evt   Event to be sent
     * @param delay Time delay (in milliseconds) to be applied sending evt
     * 
     */
    protected boolean postEvent(StateMachineEvent evt, long delay)
    {
        if (stateMachine == null) {
            return false;
        }
        
        // A delay of zero or less posts immediately.
        return stateMachine.postEvent(evt, delay);
    }

    /**
     * Sets the accumulator for the State
     */
    public void setAccumulator(Accumulator accum)
    {
        accumulator = accum;
    }

    public void setContext(StateContext ctx)
    {
        context = ctx;
    }

    /**
     * Set by the machine from the triggering event before onEnter runs, so onEnter can read the
     * event's payload.
     */
    public void setPayload(Payload pl)
    {
    	this.payload = pl;
    }

    /**
     * TransitionTable builds its lookup keys from this value, so it must stay the state name.
     */
    @Override
    public String toString()
    {
        return name;
    }

}
