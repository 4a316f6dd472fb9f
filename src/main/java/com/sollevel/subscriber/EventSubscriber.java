package com.sollevel.subscriber;

/**
 * Receives the events of one class from the EventBus. Subclass it, implement onEvent and hand an
 * instance to EventBus.subscribe; EventBus.unsubscribe with the same instance stops delivery.
 *
 * @param <T> the event class subscribed to
 */
public abstract class EventSubscriber<T>
{
    /**
     * Called on the thread that broadcast the event (the main thread for broadcastOnMainThread).
     */
    public abstract void onEvent(T event);
}
