/*
 * Exercises the singleton EventBus with recording subscribers. It covers delivery by event class,
 * including a subscriber for the OMEvent base class, a repeated subscription that still delivers
 * once, unsubscribing from inside onEvent, and BroadcastReceiver delivery through
 * broadcastOnMainThread. The bus is process-wide, so every subscriber registered here is kept in
 * toRemove and unsubscribed after each test, leaving no subscribers behind for later tests.
 */
package com.sollevel.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sollevel.enums.ConnectivityStatus;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.subscriber.EventSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The event bus delivering broadcast events to its subscribers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    /**
     * A shared singleton: anything one test subscribes stays registered unless the After method
     * removes it.
     */
    private final EventBus bus = EventBus.getInstance();
    /**
     * Holds both EventSubscriber and BroadcastReceiver objects, which is why the list is typed as
     * Object and the cleanup branches on type.
     */
    private final List<Object> toRemove = new ArrayList<>();

    /**
     * Keeps every event in arrival order and the thread of the latest delivery, so tests can check
     * both what was delivered and where.
     */
    static class Recorder<T> extends EventSubscriber<T> {
        final List<T> events = new ArrayList<>();
        Thread thread;

        @Override
        public void onEvent(T event) {
            events.add(event);
            thread = Thread.currentThread();
        }
    }

    /**
     * Subscribes and registers for cleanup in one step, so no test can forget to unregister.
     */
    private <T extends OMEvent> Recorder<T> subscribe(Class<T> cls) {
        Recorder<T> r = new Recorder<>();
        bus.subscribe(cls, r);
        toRemove.add(r);
        return r;
    }

    @After
    public void unsubscribeAll() {
        // unsubscribe is overloaded by subscriber kind, so each object is cast to reach the
        // matching overload.
        for (Object o : toRemove) {
            if (o instanceof BroadcastReceiver) {
                bus.unsubscribe((BroadcastReceiver) o);
            } else {
                bus.unsubscribe((EventSubscriber<?>) o);
            }
        }
    }

    @Test
    public void deliversToSubscribersOfTheEventClassUntilUnsubscribed() {
        Recorder<OMConnectivityEvent> connectivity = subscribe(OMConnectivityEvent.class);
        Recorder<OMUploadLogsEvent> upload = subscribe(OMUploadLogsEvent.class);
        // Subscribed to the OMEvent base class, this recorder receives every event class broadcast
        // and ends up with all three events.
        Recorder<OMEvent> all = subscribe(OMEvent.class);
        // Subscribing the same subscriber twice still delivers once.
        bus.subscribe(OMUploadLogsEvent.class, upload);

        OMConnectivityEvent online = new OMConnectivityEvent(ConnectivityStatus.ONLINE, "mobile");
        bus.broadcast(online);
        OMUploadLogsEvent uploadEvent = new OMUploadLogsEvent();
        bus.broadcast(uploadEvent);

        assertEquals(1, connectivity.events.size());
        assertSame(online, connectivity.events.get(0));
        assertEquals("mobile", connectivity.events.get(0).getNetworkType());
        // upload holds exactly one event despite the double subscription.
        assertEquals(List.of(uploadEvent), upload.events);
        assertEquals(List.of(online, uploadEvent), all.events);
        // Delivered on the broadcasting thread, before broadcast returned.
        assertSame(Thread.currentThread(), upload.thread);

        // After unsubscribing, upload stays at one event while the OMEvent recorder grows from two
        // to three.
        bus.unsubscribe(upload);
        bus.broadcast(new OMUploadLogsEvent());
        assertEquals(1, upload.events.size());
        assertEquals(3, all.events.size());
    }

    @Test
    public void subscriberCanUnsubscribeItselfWhileReceiving() {
        final List<OMUploadLogsEvent> received = new ArrayList<>();
        // Removes itself during its first delivery. The second broadcast must skip it yet still
        // reach the other subscriber, so removal in the middle of delivery must not disturb that
        // broadcast or later ones.
        EventSubscriber<OMUploadLogsEvent> once = new EventSubscriber<OMUploadLogsEvent>() {
            @Override
            public void onEvent(OMUploadLogsEvent event) {
                bus.unsubscribe(this);
                received.add(event);
            }
        };
        bus.subscribe(OMUploadLogsEvent.class, once);
        toRemove.add(once);
        Recorder<OMUploadLogsEvent> other = subscribe(OMUploadLogsEvent.class);

        bus.broadcast(new OMUploadLogsEvent());
        bus.broadcast(new OMUploadLogsEvent());

        // One event for the self-removing subscriber and two for the other show the first
        // broadcast reached both and the second reached only the one that remained.
        assertEquals(1, received.size());
        assertEquals(2, other.events.size());
    }

    @Test
    public void receiverGetsIntentNamedAfterEventOnMainThread() {
        final AtomicReference<Intent> intent = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                intent.set(i);
                thread.set(Thread.currentThread());
            }
        };
        // A BroadcastReceiver subscribed for OMLoginEvent gets an Intent whose action is the event
        // class's name.
        bus.subscribe(OMLoginEvent.class, receiver);
        toRemove.add(receiver);
        Recorder<OMUploadLogsEvent> upload = subscribe(OMUploadLogsEvent.class);

        final AtomicReference<Thread> caller = new AtomicReference<>();
        // Broadcasting from a separate thread shows that delivery moves to the main looper rather
        // than staying on the caller's thread.
        Thread worker = new Thread(() -> {
            caller.set(Thread.currentThread());
            bus.broadcastOnMainThread(new OMLoginEvent());
            bus.broadcastOnMainThread(new OMUploadLogsEvent());
        });
        worker.start();
        try {
            // Joining makes sure both events were posted before the checks; the main looper holds
            // them until it is idled.
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Nothing is delivered until the main looper runs.
        assertNull(intent.get());
        assertTrue(upload.events.isEmpty());

        // Runs the queued main-looper tasks, which delivers both events to their subscribers.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OMLoginEvent.class.getName(), intent.get().getAction());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // The receiver ran on the main looper thread, not on the worker that broadcast.
        assertNotSame(caller.get(), thread.get());
        assertEquals(1, upload.events.size());
    }
}
