package com.sollevel.events;

/**
 * Base class of every event: the ones sent through the EventBus and, through StateMachineEvent,
 * the events of the state machines.
 */
public abstract class OMEvent
{
}
