/*
 * Drives one FHIS login as a chain of states, linked by event type in the transition table. The
 * constructor attaches a fresh "FHIS" accumulator under the caller's. startLookup then hands the
 * network to LookupState and moves the machine out of IdleState. From there the states post
 * events: onEvent broadcasts a result for the three ending ones, and the table picks the next
 * state. The shared inputs (accumulators, am-i-on list, FHIS data, lookup URL) are fixed at
 * construction and read by the states through the getters.
 */
package com.sollevel.auth.fhis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.payload.LookupPayload;
import com.sollevel.auth.fhis.states.AuthenticateState;
import com.sollevel.auth.fhis.states.DoneState;
import com.sollevel.auth.fhis.states.ExitState;
import com.sollevel.auth.fhis.states.IdleState;
import com.sollevel.auth.fhis.states.LookupState;
import com.sollevel.auth.fhis.states.TestAmIOnState;
import com.sollevel.eventbus.EventBus;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Logger;

import java.util.ArrayList;

/**
 * One FHIS login. From IdleState the lookup follows the lookup (am-i-on) URL to the captive
 * landing page and matches it against the FHIS data; an "http" action runs in AuthenticateState,
 * anything else in the FHIS web view; TestAmIOnState then tests whether the device is online.
 * The result is broadcast as an FHISAuthNotification; the machine then goes through DoneState
 * (online test finished) or straight (failure) to ExitState and quits. The states read the shared
 * data (accumulators, am-i-on list, FHIS data, lookup URL) from here.
 */
public class FhisStateMachine extends StateMachine
{
	private static final String TAG = "OM.FhisStateMachine";
	/**
	 * Seconds the lookup, including a web view login, may take.
	 */
	static final int LOOKUP_TIMEOUT = 120;

	/**
	 * Assigned in createStates, not in the constructor.
	 */
	private IdleState idleState;
	private LookupState lookupState;
	private AuthenticateState authenticateState;
	private TestAmIOnState testAmIOnState;
	private DoneState doneState;
	private ExitState exitState;

	private final Accumulator mainAccumulator;
	private final Accumulator fhisAccumulator;
	private final ArrayList<AmIOnEntry> amIOnList;
	private final FhisData fhisData;
	private final String lookUpUrl;

	/**
	 * @param mainAccumulator the accumulator of the login attempt; the FHIS steps record into a
	 *                        child "FHIS"
	 * @param fhisData the FHIS data of the hotspot, or null
	 * @param lookUpUrl the URL the lookup starts from and the online test requests
	 */
	public FhisStateMachine(Context context, Accumulator mainAccumulator, ArrayList<AmIOnEntry> amIOnList,
			FhisData fhisData, String lookUpUrl)
	{
		super(context, "FhisStateMachine", TAG);
		this.mainAccumulator = mainAccumulator;
		// A new child accumulator for each machine, attached at once, so the FHIS steps are
		// recorded under the login attempt even before startLookup runs.
		this.fhisAccumulator = new Accumulator("FHIS");
		mainAccumulator.addAccumulator(fhisAccumulator);
		this.amIOnList = amIOnList;
		this.fhisData = fhisData;
		this.lookUpUrl = lookUpUrl;
		// Only the lookup state gets a timeout here: LOOKUP_TIMEOUT, 120 seconds, which must also
		// cover a login in the web view. AuthenticateState and TestAmIOnState get none from this
		// class.
		setStateTimeout(lookupState, LOOKUP_TIMEOUT);
	}

	/**
	 * Starts the machine and the lookup for the network.
	 */
	public void startLookup(String ssid, String bssid)
	{
		// Payload and accumulator go onto LookupState before the machine starts, so they are in
		// place when that state is entered.
		lookupState.setPayload(new LookupPayload(ssid, bssid));
		lookupState.setAccumulator(fhisAccumulator);
		start();
		// The move out of IdleState is queued through execute once start() has run. IdleState has
		// no entry in the transition table, so no event could make this move.
		execute(new Runnable() {
			@Override
			public void run()
			{
				setNewState(lookupState);
			}
		});
	}

	/**
	 * Runs the task on this machine's thread after the delay; dropped once the machine has quit.
	 */
	public void postDelayed(Runnable task, long delayMillis)
	{
		Looper looper = getLooper();
		if (looper != null) {
			// A fresh Handler is made on each call and not kept, so a posted task cannot be
			// withdrawn through this class.
			new Handler(looper).postDelayed(task, delayMillis);
		}
	}

	public Accumulator getMainAccumulator()
	{
		return mainAccumulator;
	}

	public Accumulator getFhisAccumulator()
	{
		return fhisAccumulator;
	}

	public ArrayList<AmIOnEntry> getAmIOnList()
	{
		// Returns the caller's list itself, so the states see any change made to it.
		return amIOnList;
	}

	public FhisData getFhisData()
	{
		return fhisData;
	}

	public String getLookUpUrl()
	{
		return lookUpUrl;
	}

	@Override
	protected void createStates()
	{
		idleState = new IdleState(this);
		lookupState = new LookupState(mContext, this);
		authenticateState = new AuthenticateState(this);
		testAmIOnState = new TestAmIOnState(this);
		doneState = new DoneState(this);
		exitState = new ExitState(this);
	}

	@Override
	public State getInitialState()
	{
		return idleState;
	}

	@Override
	public State getFinalState()
	{
		return exitState;
	}

	@Override
	protected void initializeTransitionTable()
	{
		// TestAmIOnReqEvt from LookupState covers a login the lookup submitted itself, such as
		// through the web view; a lookup failure goes straight to ExitState.
		addTransition(AuthenticateEvt.class, lookupState, authenticateState);
		addTransition(TestAmIOnReqEvt.class, lookupState, testAmIOnState);
		addTransition(LookupFailedEvt.class, lookupState, exitState);
		addTransition(TestAmIOnReqEvt.class, authenticateState, testAmIOnState);
		addTransition(AuthenticationFailedEvt.class, authenticateState, exitState);
		// DoneState has no outgoing entry; onEvent moves on to ExitState itself once the result
		// has been broadcast.
		addTransition(TestAmIOnResultEvt.class, testAmIOnState, doneState);
	}

	@Override
	protected boolean onEvent(StateMachineEvent evt)
	{
		if (evt instanceof LookupFailedEvt) {
			// Each ending event carries its own code, which is broadcast as is, with no mapping.
			notifyResult(((LookupFailedEvt) evt).getResultCode());
		} else if (evt instanceof AuthenticationFailedEvt) {
			notifyResult(((AuthenticationFailedEvt) evt).getResultCode());
		} else if (evt instanceof TestAmIOnResultEvt) {
			notifyResult(((TestAmIOnResultEvt) evt).getResultCode());
			// Runs after the move to DoneState has completed.
			execute(new Runnable() {
				@Override
				public void run()
				{
					setNewState(exitState);
				}
			});
		} else if (!(evt instanceof AuthenticateEvt) && !(evt instanceof TestAmIOnReqEvt)) {
			// Event types this machine does not know are reported as unhandled.
			return false;
		}
		// AuthenticateEvt and TestAmIOnReqEvt also reach here: they only drive transitions and
		// broadcast nothing.
		return true;
	}

	private void notifyResult(int code)
	{
		Logger.i(TAG, "FHIS login result: ", code);
		// Sent on the shared EventBus instance.
		EventBus.getInstance().broadcast(new FHISAuthNotification(code));
	}
}
