/*
 * Base state machine for the themis probe, created under the name "ThemisProbe" and the log tag
 * below, which exposes an aborted flag for its states to read.
 */
package com.sollevel.themis.probe;

import android.content.Context;

import com.sollevel.statemachine.StateMachine;

/**
 * The themis probe's state machine, as its states (themis.probe.login) see it: the machine they run
 * on, and whether the probe was aborted, which makes a probe login that is still running report
 * failure. Nothing in the SDK starts a probe; its states and transitions belong to a subclass.
 */
public abstract class ThemisProbe extends StateMachine
{
	private static final String TAG = "OM.ThemisProbe";

	/**
	 * volatile so a state reading it on another thread sees the latest write without locking.
	 */
	private volatile boolean aborted;

	protected ThemisProbe(Context context)
	{
		super(context, "ThemisProbe", TAG);
	}

	public boolean isThemisProbeAborted()
	{
		return aborted;
	}
}
