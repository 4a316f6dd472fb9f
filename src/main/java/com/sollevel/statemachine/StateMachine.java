package com.sollevel.statemachine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.util.Logger;
import com.sollevel.util.DeviceUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class description:
 *
 * This implementation shall be ACTIVE (i.e. use its own thread).
 * All states can use accumulators.
 *
 * State enter and exit triggers (i.e. entry/exit actions) shall
 * be processed during state transition. Transition events can
 * be used to call these enter/exit triggers, as required.
 *
 */
public abstract class StateMachine extends StateMachineThread
{

	/**
	 * Both message codes are handled the same way by processEvent. A separate code lets callers
	 * cancel pending delayed events with removeEvent without dropping regular ones.
	 */
	protected static final int DELAYED_MSG_ID = 90210;
	private static final int MY_EVENT = 91080;

	protected final Context mContext;

	private Timer mStateTimer;
	private HashMap<State, StateTimeout> mTimeouts;
	private State mCurrentState;
	private Handler mEventHandler;
	private final State mFinalState;
	private final State mInitialState;
	private boolean mRunning = false;
	private State mPreviousState;
	private HashMap<String, State> mStates;
	private TransitionTable mTransitionTbl;

	String TAG = "OM.StateMachine";

	/**
	 * Constructor
	 *
	 * @param context Application Context
	 *
	 * @param name State Machine name, also used as the thread name
	 *
	 * @param tag Log tag
	 *
	 */
	protected StateMachine(final Context context, final String name, final String tag)
	{
		super(name);

		setName(name);

		TAG = tag;
		mContext = context;

		mTransitionTbl = new TransitionTable();
		mStates = new HashMap<String, State>();
		mTimeouts = new HashMap<State, StateTimeout>();

		// Order matters: states must exist before the initial and final state getters and the
		// transition table use them. These abstract methods run inside the superclass constructor,
		// so subclass field initializers have not run yet.
		createStates();
		mInitialState = getInitialState();
		mCurrentState = mInitialState;

		mFinalState = getFinalState();

		initializeTransitionTable();
	}

	private void destroyLooper()
	{
		synchronized(this) {
			mEventHandler.removeMessages(MY_EVENT);
			mEventHandler.removeMessages(DELAYED_MSG_ID);
			// quitSafely (API 18+) still delivers messages that are already due. quit drops all
			// pending messages.
			if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mEventHandler.getLooper().quitSafely();
			} else {
				mEventHandler.getLooper().quit();
			}
			// After this point postEvent fails until a new handler is created.
			mEventHandler = null;
		}
	}

	/**
	 * Returns a Handler to process Runnables in this HandlerThread
	 *
	 * @return a Handler
	 */
	private Handler getHandler()
	{
		// Creates a new Handler on each call. Runnables run on this machine's thread, in order
		// with events.
		return new Handler(getLooper());
	}

	/**
	 * This is the callback which gets called when a state's timer action expires
	 * without having received any events.
	 *
	 * @param state State for which onTimeout should be invoked
	 */
	private void onStateTimer(final State state)
	{
		// Called on the java.util.Timer thread; onTimeout is handed to the event-handler thread so
		// that it runs in order with event processing.
		synchronized(this) {
			if (mEventHandler != null) {
				mEventHandler.post(new Runnable() {
					public void run() {
						if (state != mCurrentState) {
							return;
						}
						Logger.i(TAG, String.format("timeout occurred for state: %s", state.getName()));
						state.onTimeout();
					}
				});
			}
		}
	}

	/**
	 * This method processes events and calls a Transition's processing function.
	 *
	 * @param evt event
	 */
	private void processEvent(StateMachineEvent evt)
	{
		if (evt == null) {
			Logger.e(TAG, "Null event received!!!");
			return;
		}

		Transition transition = null;

		try {
			transition = mTransitionTbl.getNextTransition(mCurrentState, evt);
		} catch (Exception e) {
			// Exceptions from the lookup are logged and treated as "no transition".
			Logger.i(TAG, String.format("No transition for event: %s, CurrentState: %s", evt.getName(), mCurrentState));
		}

		if (transition != null) {
			// onEvent decides whether the transition happens. On false the machine stays in the
			// current state.
			if (onEvent(evt)) {
				State nextState = transition.getToState();
				// Copy the event's data to the target before setNewState so that its onEnter can
				// see it.
				nextState.setPayload(evt.getPayload());
				nextState.setContext(evt.getContext());
				nextState.setAccumulator(evt.getAccumulator());
				setNewState(nextState);
			} else {
				Logger.e(TAG, String.format("Unable to transition to new state for event: %s", evt.getName()));
			}
		} else if (!mTransitionTbl.isMyEvent(evt)) {
			onEvent(evt);
		}
	}

	private void startStateTimer(final State state)
	{
		final StateTimeout timeout = mTimeouts.get(state);
		// States without a configured timeout get no timer. Any earlier timer was already
		// cancelled by stopStateTimer.
		if (timeout != null) {
			if (mStateTimer != null) {
				mStateTimer.cancel();
				mStateTimer = null;
			}

			mStateTimer = new Timer();
			mStateTimer.schedule(new TimerTask() {
				public void run() {
					onStateTimer(timeout.getState());
				}
			}, timeout.getTimeout() * 1000);

			Logger.i(TAG, String.format("started timer for state: %s %d seconds", state.getName(), timeout.getTimeout()));
		}
	}

	private void stopStateTimer()
	{
		if (mStateTimer != null) {
			// The field is kept; startStateTimer cancels again before replacing it, and cancelling
			// a cancelled Timer has no effect.
			mStateTimer.cancel();
		}
	}

	private synchronized void waitTillReady()
	{
		// HandlerThread.getLooper blocks until the thread has prepared its looper, so this must
		// run after super.start().
		mEventHandler = new Handler(getLooper(), new EventHandlerCallback());
	}

	/**
	 * Adds a States to the StateMachine
	 *
	 * @param state
	 */
	void addState(final State state)
	{
		if (state != null) {
			final String stateName = state.getName();
			// The first state registered under a name wins; later states with the same name are
			// ignored.
			if (!mStates.containsKey(stateName)) {
				mStates.put(stateName, state);
			}
		}
	}

	/**
	 * Dynamically adds a transition
	 *
	 * @param evtCls StateMachineEvent which causes a Transition from one State to another.
	 * @param from initial State
	 * @param to final State
	 */
	public void addTransition(final Class<? extends StateMachineEvent> evtCls, final State from, final State to)
	{
		if (from == null || to == null) {
			Logger.e(TAG, "null parameter received. Either 'from' or 'to' state is null.");
			return;
		}

		Transition transition = new Transition(from, to);
		mTransitionTbl.addTransitionForEvent(transition, evtCls);
		addState(from);
		addState(to);
	}

	/**
	 * Creates all the states a state machine needs
	 */
	protected abstract void createStates();

	public void execute(Runnable runnable)
	{
		if (mRunning) {
			// Uses a fresh Handler, so removeEvent cannot cancel these runnables.
			getHandler().post(runnable);
		} else {
			Logger.w(TAG, "State machine is already stopped!!!");
		}
	}

	/**
	 * Returns the application context.
	 *
	 * @return a Context
	 *
	 */
	public Context getAppContext()
	{
		return mContext;
	}

	/**
	 * Returns a State machine's current State
	 *
	 * @return a State
	 */
	public final State getCurrentState()
	{
		return mCurrentState;
	}

	/**
	 * Returns a state machine's final state
	 *
	 * @return a State
	 */
	public abstract State getFinalState();

	/**
	 * Returns a state machine's initial state
	 *
	 * @return a State
	 */
	public abstract State getInitialState();

	/**
	 * Returns a State machine's previous State
	 *
	 * @return a State
	 */
	public final State getPreviousState()
	{
		return mPreviousState;
	}

	/**
	 * Implement this method to add transitions to the transition table.
	 * This method is called BEFORE the state machine starts running. It is
	 * called once during construction (in the constructor).
	 */
	protected abstract void initializeTransitionTable();

	/**
	 * This method is invoked when the state machine starts. It is
	 * called once, when the thread controlled by the state machine is started.
	 */
	void onEnter()
	{
		mInitialState.setActive(true);
		startStateTimer(mInitialState);
		mInitialState.onEnter();
	}

	/**
	 * This method is invoked for events that have a transition from the current
	 * state, and for events that the transition table does not know.
	 *
	 * @param evt OMEvent to process
	 *
	 * @return true if event was processed, otherwise false. For an event with a
	 * transition, the transition is only made when this returns true.
	 */
	protected abstract boolean onEvent(StateMachineEvent evt);

	/**
	 * This method is invoked when the state machine stops. It is
	 * called once, when the thread controlled by the state machine is stopped.
	 */
	void onExit()
	{
		mFinalState.onExit();
		shutdown();
	}

	/**
	 * Posts an event for processing at the current iteration of the event loop.
	 * @param evt OMEvent to be processed
	 * @return True if the event was posted successfully; False, otherwise.
	 */
	public boolean postEvent(final StateMachineEvent evt)
	{
		return postEvent(evt, 0, MY_EVENT);
	}

	/**
	 * Posts an event for processing after a delay.
	 * @param evt OMEvent to be processed
	 * @param delay Processing delay (in milliseconds)
	 * @return True if the event was posted successfully; False, otherwise.
	 */
	public boolean postEvent(StateMachineEvent evt, long delay)
	{
		return postEvent(evt, delay, MY_EVENT);
	}

	/**
	 * Posts an event for processing after a delay.
	 * @param evt OMEvent to be processed
	 * @param delay Processing delay (in milliseconds)
	 * @param evtType Type of event (e.g. MY_EVENT, or DELAYED_MSG_ID)
	 * @return True if the event was posted successfully; False, otherwise.
	 *
	 * @see #processEvent(com.sollevel.statemachine.StateMachineEvent)
	 */
	public boolean postEvent(final StateMachineEvent evt, final long delay, final int evtType)
	{
		boolean posted = false;
		// Fails before start has created the handler and after shutdown.
		if (mRunning && (mEventHandler != null)) {
			final Message msg = Message.obtain(mEventHandler, evtType, evt);
			// A delay of zero or less is sent immediately, queued behind already pending messages.
			posted = 	(delay > 0)
				?	mEventHandler.sendMessageDelayed(msg, delay)
				:	mEventHandler.sendMessage(msg);
		} else {
			Logger.e(TAG, "posting event on handler that does not exist");
		}
		return posted;
	}

	/**
	 * Removes a delayed message event from the handler queue.
	 *
	 * @param evtType
	 *
	 */
	protected void removeEvent(final int evtType)
	{
		if (mEventHandler.hasMessages(evtType)) {
			mEventHandler.removeMessages(evtType);
		}
	}

	/**
	 * Update the current state. If the state is the same as the new state,
	 * it's not updated. Otherwise the previous state is set to the current state and
	 * the current state is updated to the new state.
	 *
	 * @param newState New State
	 *
	 */
	protected void setNewState(final State newState)
	{
		// Names are compared, so a transition to a same-named state runs no exit or enter and does
		// not restart the timer.
		if (mCurrentState.equals(newState)) {
			Logger.e(TAG, "not setting new state: current state and new state are same");
			return;
		}

		// Stop the old timer before onExit so that a pending timeout does not fire for a state
		// that has been left.
		stopStateTimer();
		mCurrentState.setActive(false);
		mCurrentState.onExit();
		mPreviousState = mCurrentState;
		mCurrentState = newState;
		Logger.i(TAG, String.format("%s => %s", mPreviousState.getName(), mCurrentState.getName()));
		newState.setActive(true);
		startStateTimer(newState);
		newState.onEnter();

		// Reaching the final state runs its onExit right after its onEnter, then stops the looper.
		if (mCurrentState.equals(mFinalState)) {
			Logger.i(TAG, "final state reached, exiting state machine");
			this.onExit();
		}
	}

	/**
	 * Set the timeout for a particular state.
	 *
	 * @param state The State for which to set the timeout
	 * @param timeout Timeout in seconds.
	 *
	 */
	public final void setStateTimeout(final State state, final int timeout)
	{
		// A timeout of 0 is ignored; an existing timeout for the state is replaced.
		if ((state != null) && (timeout != 0)) {
			final StateTimeout stateTimeout = mTimeouts.get(state);
			if (stateTimeout != null) {
				final String fmt = "timeout for state %s already exists, updating with new timeout %d seconds";
				Logger.e(TAG, String.format(fmt, state.getName(), timeout));
				mTimeouts.remove(state);
			}

			StateTimeout timeoutObj = new StateTimeout(timeout, state);
			mTimeouts.put(state, timeoutObj);
		}
	}

	/**
	 * Stops the event looper if the state machine is running.
	 */
	public void shutdown()
	{
		// Calling this more than once has no further effect.
		if (mRunning) {
			destroyLooper();
			mRunning = false;
			Logger.i(TAG, String.format("%s exited...", getName()));
		}
	}

	@Override
	public void start()
	{
		if (!mRunning) {
			// Between here and waitTillReady, postEvent fails because the handler is still null.
			mRunning = true;
			Logger.i(TAG, String.format("%s started...", getName()));
			super.start();
			waitTillReady();
			// The initial state's onEnter runs on the event thread, ahead of any posted events.
			mEventHandler.post(new Runnable() {
				public void run() {
					onEnter();
				}
			});
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("StateMachine: ").append(getName()).append("\n");
		sb.append("Thread ID: ").append(super.getId()).append("\n");
		sb.append("CurrentState: ").append(mCurrentState).append("\n");
		sb.append("PreviousState: ").append(mPreviousState).append("\n");
		sb.append("TransitionTable").append("\n").append(mTransitionTbl.toString()).append("\n");
		sb.append("\n");
		return sb.toString();
	}

	private class EventHandlerCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(final Message msg)
		{
			boolean processed = true;
			if (msg.obj == null) {
				Logger.i(TAG, "received null StateMachineEvent");
				processed = false;
			} else {
				if (msg.obj instanceof StateMachineEvent) {
					final StateMachineEvent evt = (StateMachineEvent) msg.obj;
					Logger.i(TAG, String.format("received event: %s", evt.getName()));
					switch (msg.what) {
						case DELAYED_MSG_ID:
						case MY_EVENT:
							processEvent(evt);
							break;
						// Other message codes are ignored but still reported as handled.
						default:
							break;
					}
				} else {
					Logger.e(TAG, "received unidentified state event object");
					processed = false;
				}
			}
			return processed;
		}
	}
}
