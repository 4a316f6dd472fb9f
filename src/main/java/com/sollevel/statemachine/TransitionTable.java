/*
 * Maps (event class, from-state) pairs to Transitions for StateMachine. addTransitionForEvent
 * stores each pair under a string key, and getNextTransition resolves the transition from the
 * current state for an event. If there is none, it falls back to one registered from a state named
 * "AnyState". isMyEvent tells whether an event class has any transition at all, so the machine can
 * pass unknown events straight to onEvent.
 */
package com.sollevel.statemachine;

import com.sollevel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State machine varient of the TransitionTable class
 */
final class TransitionTable
{
    /**
     * Keys read "<event class name>.<from-state>" and use State.toString, which returns the state
     * name; states are therefore matched by name, not identity.
     */
    final String keyFormat = "%s.%s";

    private final String tag = "OM.TransitionTable";
    protected HashMap<String, EventTransition> transitions;
    protected List<Class<? extends StateMachineEvent>> eventClasses;

    public TransitionTable()
    {
        transitions = new HashMap<String, EventTransition>();
        eventClasses = new ArrayList<Class<? extends StateMachineEvent>>();
    }

    private Transition findTransition(State curState, StateMachineEvent evt)
    {
        EventTransition evtTransition = null;
        // try the specific transition first
        String transitionKey = String.format(keyFormat, evt.getClass().getName(), curState);
        evtTransition = transitions.get(transitionKey);

        // A from-state literally named AnyState acts as a wildcard for any current state that has
        // no entry of its own.
        if (evtTransition == null) {
            // try the AnyState transition
            transitionKey = String.format(keyFormat, evt.getClass().getName(), "AnyState");
            evtTransition = transitions.get(transitionKey);
        }

        return (evtTransition != null) ? evtTransition.getTransition() : null;
    }

    public void addTransitionForEvent(Transition transition, Class<? extends StateMachineEvent> eventCls)
    {
        String key = String.format(keyFormat, eventCls.getName(), transition.getFromState());
        // Duplicates are logged and dropped, so the first transition registered for a key stays in
        // force.
        if (transitions.containsKey(key)) {
            Logger.e(tag, String.format("ignoring duplicate transition: key %s exists already", key));
        } else {
            EventTransition evtTransition = new EventTransition(eventCls, transition);
            transitions.put(key, evtTransition);
            // Each event class is listed once, whatever the number of from-states it has.
            if (!eventClasses.contains(eventCls)) {
                eventClasses.add(eventCls);
            }
        }
    }

    public Transition getNextTransition(State current, StateMachineEvent evt)
    {
        Transition next = null;

        // An empty table skips the lookup and returns null without logging.
        if (!transitions.isEmpty()) {
            next = findTransition(current, evt);
            if (next == null) {
                Logger.i(tag, String.format("no transition from current state: %s for event %s", current.getName(), evt.getName()));
            }
        }

        return next;
    }

    public boolean isMyEvent(final StateMachineEvent evt)
    {
        // This is an exact class match, so a subclass of a registered event class does not count.
        return eventClasses.contains(evt.getClass());
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (String key : transitions.keySet()) {
            EventTransition evtTransition = transitions.get(key);
            if (evtTransition != null) {
                sb.append(evtTransition.toString()).append("\n");
            } else {
                sb.append("\n MISSING EVENT-TRANSITION PAIR").append("\n");
            }
        }

        return sb.toString();
    }
}
