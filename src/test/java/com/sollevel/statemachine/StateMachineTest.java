/*
 * Runs a three-state machine (Idle, Working, Done) on its own thread and checks which transitions
 * happen, what the entered state receives, and that reaching the final state stops the machine. A
 * shared trace records every enter, exit and timeout callback in order, and a queue receives each
 * state name once it is entered. Each test builds a fresh TestMachine, starts it, and then waits
 * on that queue for each expected state instead of sleeping, because events are handled on the
 * machine's thread. The trace and the queue are static because TracingState is a static nested
 * class, so tearDown has to empty them between tests.
 */
package com.sollevel.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollevel.accumulator.Accumulator;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The state machine's transitions and state timeouts, on its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateMachineTest {

    /** Entries "enter X", "exit X", "timeout X", in the order they happened. */
    private static final List<String> trace = new CopyOnWriteArrayList<>();
    /** Each state name once it has been entered. */
    private static final BlockingQueue<String> entered = new LinkedBlockingQueue<>();

    /**
     * Assigned at the start of each test, before start is called, and shut down in tearDown.
     */
    private TestMachine machine;

    /**
     * Puts the payload into the inherited payload field; the first test expects the state entered
     * through this event to return the same payload from getPayload.
     */
    static class StartEvent extends StateMachineEvent {
        StartEvent(Payload payload) {
            super("StartEvent");
            this.payload = payload;
        }
    }

    static class FinishEvent extends StateMachineEvent {
        FinishEvent() {
            super("FinishEvent");
        }
    }

    /**
     * Posted by the tests and by TracingState.onTimeout. The table maps it only from Working to
     * Idle.
     */
    static class RetryEvent extends StateMachineEvent {
        RetryEvent() {
            super("RetryEvent");
        }
    }

    /**
     * Carries a job string so the test can check that the entered state holds this exact payload.
     */
    static class JobPayload extends Payload {
        final String job;

        JobPayload(String job) {
            this.job = job;
        }
    }

    /**
     * All three states use this class. Each callback adds a line to trace, and onEnter also puts
     * the name on the queue.
     */
    static class TracingState extends State {
        TracingState(String name, StateMachine sm) {
            super(name, sm);
        }

        @Override
        public void onEnter() {
            // The trace entry is added before the name is queued, so once a test takes a name from
            // the queue, the matching enter line is already in trace.
            trace.add("enter " + name);
            entered.add(name);
        }

        @Override
        public void onExit() {
            trace.add("exit " + name);
        }

        @Override
        public void onTimeout() {
            trace.add("timeout " + name);
            // A timed-out Working state goes back to Idle.
            postEvent(new RetryEvent());
        }
    }

    static class TestMachine extends StateMachine {
        State idle;
        State working;
        State done;

        TestMachine() {
            super(RuntimeEnvironment.getApplication(), "TestMachine", "OM.TestMachine");
        }

        /**
         * initializeTransitionTable and both getters read these fields, so they rely on
         * createStates having run first.
         */
        @Override
        protected void createStates() {
            idle = new TracingState("Idle", this);
            working = new TracingState("Working", this);
            done = new TracingState("Done", this);
        }

        @Override
        public State getInitialState() {
            return idle;
        }

        @Override
        public State getFinalState() {
            return done;
        }

        /**
         * Only these three pairs move the machine; an event with no entry for the current state,
         * such as FinishEvent in Idle, leaves the state unchanged, as the first test checks.
         */
        @Override
        protected void initializeTransitionTable() {
            addTransition(StartEvent.class, idle, working);
            addTransition(FinishEvent.class, working, done);
            addTransition(RetryEvent.class, working, idle);
        }

        @Override
        protected boolean onEvent(StateMachineEvent evt) {
            return true;
        }
    }

    /**
     * The trace and the queue are static and outlive each test, so they are cleared here after the
     * machine is shut down.
     */
    @After
    public void tearDown() {
        machine.shutdown();
        trace.clear();
        entered.clear();
    }

    /**
     * Waits up to five seconds and returns null on timeout, so a missing transition fails the
     * following assertEquals instead of hanging the test.
     */
    private String nextEntered() throws InterruptedException {
        return entered.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void eventsMoveThroughTransitionTableAndHandOverPayload() throws Exception {
        machine = new TestMachine();
        machine.start();
        // The initial state is expected to be entered once the machine thread starts, before any
        // event is posted.
        assertEquals("Idle", nextEntered());

        // No transition for FinishEvent from Idle: the machine stays where it is.
        assertTrue(machine.postEvent(new FinishEvent()));
        // postEvent is expected to return true while the machine is running.
        StartEvent start = new StartEvent(new JobPayload("job-1"));
        // assertSame below requires the entered state to hold this same Accumulator object, not a
        // copy.
        Accumulator acc = new Accumulator("ConnectionInfo");
        start.setAccumulator(acc);
        assertTrue(machine.postEvent(start));

        // Events are handled in order, so seeing Working next shows that the earlier FinishEvent
        // entered no state.
        assertEquals("Working", nextEntered());
        assertSame(machine.working, machine.getCurrentState());
        assertSame(machine.idle, machine.getPreviousState());
        assertEquals("job-1", ((JobPayload) machine.working.getPayload()).job);
        assertSame(acc, machine.working.getAccumulator());
        // Only the current state is expected to report itself active.
        assertTrue(machine.working.isActive());
        assertFalse(machine.idle.isActive());

        machine.postEvent(new FinishEvent());
        assertEquals("Done", nextEntered());
        // Reaching the final state runs its exit and stops the machine.
        machine.join(5000);
        assertFalse(machine.isAlive());
        // The exact list shows that each exit comes before the next enter, and that Done is exited
        // even though no transition leaves it.
        assertEquals(List.of("enter Idle", "exit Idle", "enter Working", "exit Working", "enter Done", "exit Done"),
                trace);
        // Once the machine has stopped, postEvent is expected to return false.
        assertFalse(machine.postEvent(new StartEvent(null)));
    }

    @Test
    public void stateTimeoutFiresOnlyWhileTheStateIsCurrent() throws Exception {
        machine = new TestMachine();
        // Only Working gets a timeout, here one second, judged by the 900 ms lower bound below. It
        // is set before start.
        machine.setStateTimeout(machine.working, 1);
        machine.start();
        assertEquals("Idle", nextEntered());

        // Left within the timeout: the timer is cancelled and onTimeout never runs.
        machine.postEvent(new StartEvent(null));
        assertEquals("Working", nextEntered());
        machine.postEvent(new RetryEvent());
        assertEquals("Idle", nextEntered());
        // Sleeps past the one-second timeout, so a Working timer that was still running would have
        // added its timeout line by now.
        Thread.sleep(1500);
        assertFalse(trace.contains("timeout Working"));

        // Stays in Working: after one second onTimeout runs and posts RetryEvent, back to Idle.
        long started = System.currentTimeMillis();
        // The timer is measured from just before this post, so elapsed covers entering Working
        // plus the timeout.
        machine.postEvent(new StartEvent(null));
        assertEquals("Working", nextEntered());
        // Nothing is posted here, so the only way back to Idle is the RetryEvent that onTimeout
        // posts.
        assertEquals("Idle", nextEntered());
        long elapsed = System.currentTimeMillis() - started;
        // The bound is 900 rather than 1000 ms, so a timer measured slightly short by the wall
        // clock still passes; for example, 980 ms passes and 500 ms fails.
        assertTrue("timed out after " + elapsed + " ms", elapsed >= 900);
        // Exactly one timeout line is expected, because the first Working visit ended before its
        // timer fired.
        assertEquals(1, trace.stream().filter("timeout Working"::equals).count());
        assertSame(machine.idle, machine.getCurrentState());
    }
}
