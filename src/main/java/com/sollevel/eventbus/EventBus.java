/*
 * Keeps one process-wide list of (event class, subscriber) pairs. Each broadcast event goes to
 * every pair whose class the event is an instance of, so a subscription to a superclass also gets
 * subclass events. subscribe and unsubscribe go through the synchronized add and remove, while
 * broadcast reads the list without a lock. Each delivery walks a snapshot of the list as it was
 * when delivery began.
 */
package com.sollevel.eventbus;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.events.OMEvent;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's in-process publish/subscribe bus. A subscriber registers for an event class and
 * receives every broadcast event that is an instance of that class. broadcast delivers on the
 * calling thread, in subscription order, before it returns; broadcastOnMainThread does the same
 * later on the main thread. Subscribers may subscribe or unsubscribe (themselves too) while an
 * event is being delivered: one removed meanwhile gets it no more, one added meanwhile gets the
 * next event.
 */
public class EventBus
{
    private static final String TAG = "OM.EventBus";

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one bus and one
     * subscription list.
     */
    private static EventBus instance;

    /**
     * Copy-on-write so broadcast can iterate without a lock while add and remove change the list;
     * each iteration sees a fixed snapshot and never throws ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

    private EventBus()
    {
    }

    public static synchronized EventBus getInstance()
    {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Subscribing the same subscriber to the same class again has no effect.
     */
    public <T extends OMEvent> void subscribe(Class<T> eventClass, EventSubscriber<T> subscriber)
    {
        add(eventClass, subscriber);
    }

    /**
     * The receiver's onReceive gets an Intent whose action is the event's class name, and no
     * Context (null), since the bus does not go through the system.
     */
    public void subscribe(Class<? extends OMEvent> eventClass, BroadcastReceiver receiver)
    {
        add(eventClass, receiver);
    }

    /**
     * Removes the subscriber from every event class it was subscribed to.
     */
    public void unsubscribe(EventSubscriber<?> subscriber)
    {
        remove(subscriber);
    }

    public void unsubscribe(BroadcastReceiver receiver)
    {
        remove(receiver);
    }

    /**
     * Delivers the event to its subscribers on the calling thread. A subscriber that throws is
     * logged and the others still receive the event.
     */
    @SuppressWarnings("unchecked")
    public void broadcast(OMEvent event)
    {
        if (event == null) {
            return;
        }
        for (Subscription s : subscriptions) {
            // The snapshot still holds subscriptions removed after delivery began, so the live
            // list is checked again before each call; this is what keeps a subscriber that
            // unsubscribed mid-broadcast from still receiving it.
            if (!s.eventClass.isInstance(event) || !subscriptions.contains(s)) {
                continue;
            }
            try {
                if (s.subscriber instanceof EventSubscriber) {
                    ((EventSubscriber<OMEvent>) s.subscriber).onEvent(event);
                } else {
                    ((BroadcastReceiver) s.subscriber).onReceive(null, new Intent(event.getClass().getName()));
                }
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; an Error from a subscriber ends the loop and
                // reaches the caller.
                Logger.e(TAG, "subscriber failed on ", event.getClass().getSimpleName(), ": ", e);
            }
        }
    }

    /**
     * Posts the delivery to the main thread and returns at once.
     */
    public void broadcastOnMainThread(final OMEvent event)
    {
        // A new Handler on the main looper each call; the event is captured by reference, so
        // subscribers see its state when the Runnable runs, not when it was posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                broadcast(event);
            }
        });
    }

    /**
     * Synchronized so the contains check and the add act as one step, and two threads subscribing
     * the same pair leave one entry. A null class or subscriber is ignored.
     */
    private synchronized void add(Class<? extends OMEvent> eventClass, Object subscriber)
    {
        if (eventClass == null || subscriber == null) {
            return;
        }
        Subscription s = new Subscription(eventClass, subscriber);
        if (!subscriptions.contains(s)) {
            subscriptions.add(s);
        }
    }

    private synchronized void remove(Object subscriber)
    {
        // Iterates a snapshot, so removing inside the loop is allowed; every pair holding this
        // exact object, by identity, is removed whatever its event class.
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    private static final class Subscription
    {
        final Class<? extends OMEvent> eventClass;
        final Object subscriber;

        Subscription(Class<? extends OMEvent> eventClass, Object subscriber)
        {
            this.eventClass = eventClass;
            this.subscriber = subscriber;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof Subscription)) {
                return false;
            }
            Subscription other = (Subscription) o;
            // Identity on both parts: two distinct subscriber objects that are equal by their own
            // equals stay separate subscriptions.
            return eventClass == other.eventClass && subscriber == other.subscriber;
        }

        @Override
        public int hashCode()
        {
            // Uses the identity hash so it agrees with the == test in equals, even when the
            // subscriber overrides hashCode.
            return eventClass.hashCode() * 31 + System.identityHashCode(subscriber);
        }
    }
}
