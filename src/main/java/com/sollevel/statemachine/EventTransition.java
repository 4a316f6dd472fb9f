/*
 * Pairs an event class with the Transition it triggers; TransitionTable stores one per key, and
 * StateMachine takes the transition from it.
 */
package com.sollevel.statemachine;

final class EventTransition
{
    final Class<? extends StateMachineEvent> eventClass;
    final Transition transition;

    public EventTransition(Class<? extends StateMachineEvent> eventClass, Transition transition)
    {
        this.eventClass = eventClass;
        this.transition = transition;
    }

    public Transition getTransition()
    {
        return transition;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Output reads "Evt: <event class name> " followed by the transition's own text.
        sb.append("Evt: ").append(eventClass.getName());
        sb.append(" ").append(transition.toString());
        return sb.toString();
    }
}
