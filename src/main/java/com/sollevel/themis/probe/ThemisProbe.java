package com.sollevel.themis.probe;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.config.ConfigManager;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.events.DisassociateEvent;
import com.sollevel.themis.probe.events.StartAmiOnEvent;
import com.sollevel.themis.probe.events.StartLoginEvent;
import com.sollevel.themis.probe.login.LoggingInState;
import com.sollevel.themis.probe.login.ProbeState;
import com.sollevel.themis.probe.payload.DisassociatePayload;
import com.sollevel.themis.probe.payload.StartAmiOnPayload;
import com.sollevel.types.AuthMethod;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.Logger;

import java.util.List;

/**
 * Probes whether logging in to a network with an auth method works, with a generated probe NAI:
 * an am-i-on request (AmIOnState), a login (LoggingInState), then DisassociateState with the
 * outcome. startProbe runs it once; abortProbe makes a probe that is still running report failure.
 */
public class ThemisProbe extends StateMachine
{
	private static final String TAG = "OM.ThemisProbe";

	private ProbeState idleState;
	private ProbeState amIOnState;
	private LoggingInState loggingInState;
	private ProbeState disassociateState;

	private final ProbeObject probeObject;
	private volatile boolean aborted;

	public ThemisProbe(Context context, ProbeObject probeObject)
	{
		super(context, "ThemisProbe", TAG);
		this.probeObject = probeObject;
	}

	public void startProbe()
	{
		start();
		StartAmiOnEvent evt = new StartAmiOnEvent(probeObject.getNetwork(), probeObject.getAuthMethod());
		evt.setAccumulator(new Accumulator("ThemisProbe"));
		postEvent(evt);
	}

	public void abortProbe()
	{
		aborted = true;
	}

	public boolean isThemisProbeAborted()
	{
		return aborted;
	}

	@Override
	protected void createStates()
	{
		idleState = new ProbeState("themis.probe.IdleState", this) {
		};
		amIOnState = new AmIOnState(this);
		loggingInState = new LoggingInState(this);
		disassociateState = new DisassociateState(this);
	}

	@Override
	public State getInitialState()
	{
		return idleState;
	}

	@Override
	public State getFinalState()
	{
		return disassociateState;
	}

	@Override
	protected void initializeTransitionTable()
	{
		addTransition(StartAmiOnEvent.class, idleState, amIOnState);
		addTransition(StartLoginEvent.class, amIOnState, loggingInState);
		addTransition(DisassociateEvent.class, amIOnState, disassociateState);
		addTransition(DisassociateEvent.class, loggingInState, disassociateState);
	}

	@Override
	protected boolean onEvent(StateMachineEvent evt)
	{
		return evt instanceof StartAmiOnEvent || evt instanceof StartLoginEvent || evt instanceof DisassociateEvent;
	}

	/**
	 * Requests the first am-i-on URL; its response starts the login. No answer ends the probe as
	 * failed.
	 */
	private static class AmIOnState extends ProbeState
	{
		AmIOnState(ThemisProbe probe)
		{
			super("themis.probe.AmIOnState", probe);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			final StartAmiOnPayload payload = (StartAmiOnPayload) getPayload();
			new BackgroundTask(new Runnable() {
				@Override
				public void run()
				{
					probe(payload.getProbingNetwork(), payload.getAuthMethod());
				}
			}, "ThemisProbe.AmIOn").start();
		}

		private void probe(final WlanNetwork network, final AuthMethod authMethod)
		{
			List<AmIOnEntry> entries = ConfigManager.getInstance(context).getAmIOnList();
			if (entries == null || entries.isEmpty()) {
				Logger.e(logTag, "no am-i-on URL to probe with");
				postEvent(new DisassociateEvent(network, authMethod, false));
				return;
			}
			final AmIOnEntry entry = entries.get(0);
			HttpClient client = new HttpClient(null, entry.getUserAgent());
			client.sendHttpRequest(entry.getUrl(), HttpClient.METHOD_GET, null, new HttpCallback() {
				@Override
				public void onSuccess(HttpResponse response)
				{
					ConfigHttpEvent result = new ConfigHttpEvent(entry.getUrl(), entry.getResponse(), response);
					StartLoginEvent login = new StartLoginEvent(network, authMethod, response, result);
					login.setAccumulator(accumulator);
					postEvent(login);
				}

				@Override
				public void onError(HttpResponse response)
				{
					Logger.e(logTag, "am-i-on request failed: ", response.getResponseCode());
					postEvent(new DisassociateEvent(network, authMethod, false));
				}
			}, true, 20);
		}
	}

	/**
	 * The end of a probe: logs its outcome.
	 */
	private static class DisassociateState extends ProbeState
	{
		DisassociateState(ThemisProbe probe)
		{
			super("themis.probe.DisassociateState", probe);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			DisassociatePayload payload = (DisassociatePayload) getPayload();
			Logger.i(logTag, "probe of ", payload.getProbingNetwork().ssid, " with ", payload.getAuthMethod(),
					" (session ", payload.getSessionId(), ") login succeeded: ", payload.getSetNetState());
		}
	}
}
