package com.sollevel.statemachine;

/**
 * Context handed from an event to the state it triggers, next to the payload and the
 * accumulator. It carries no data of its own; state machines that need shared data extend it.
 */
public class StateContext
{
}
