/*
 * A package-private base that adds no behaviour to HandlerThread beyond hiding the name; its
 * constructor only passes the thread name on.
 */
package com.sollevel.statemachine;

import android.os.HandlerThread;

/**
 * The thread a StateMachine runs on. It exists for one reason: a class extending HandlerThread
 * inherits the member type Thread.State, which would hide com.sollevel.statemachine.State inside
 * StateMachine and every state machine subclass. The private State declared here hides
 * Thread.State, and private member types are not inherited, so in StateMachine and its subclasses
 * the name State means com.sollevel.statemachine.State again.
 */
abstract class StateMachineThread extends HandlerThread
{
    /**
     * Only the name matters here. Removing it would make State in StateMachine and its subclasses
     * resolve to Thread.State again.
     */
    @SuppressWarnings("unused")
    private static final class State
    {
    }

    StateMachineThread(String name)
    {
        super(name);
    }
}
