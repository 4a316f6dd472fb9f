package com.sollevel.statemachine;

/**
 * Base class of the data an event carries into the state it triggers. StateMachine copies the
 * event's payload onto the target state before its onEnter, where the state casts it back to the
 * concrete payload class it expects.
 */
public abstract class Payload
{
}
