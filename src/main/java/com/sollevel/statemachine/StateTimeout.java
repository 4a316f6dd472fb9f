/*
 * An immutable pair of state and timeout, built when the timeout is registered and only read
 * afterwards.
 */
package com.sollevel.statemachine;

/**
 * A state's timeout, registered with StateMachine.setStateTimeout. The timer starts when the state
 * is entered and calls the state's onTimeout when it expires.
 */
final class StateTimeout
{
    /**
     * Stored without checks, so zero or negative values pass through as given.
     */
    private final int timeout;
    private final State state;

    /**
     * @param timeout Timeout in seconds
     * @param state State to be timed
     */
    public StateTimeout(int timeout, State state)
    {
        this.timeout = timeout;
        this.state = state;
    }

    public State getState()
    {
        return state;
    }

    /**
     * @return the timeout in seconds
     */
    public int getTimeout()
    {
        return timeout;
    }
}
