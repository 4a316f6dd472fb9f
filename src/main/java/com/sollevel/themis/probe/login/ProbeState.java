/*
 * Probe states get authenticator notifications only while they are active. onEnter subscribes four
 * listeners to the EventBus, one per notification class, and onExit unsubscribes those same
 * instances. A listener never calls its hook directly: it queues a task on the state machine, and
 * that task calls the hook only if the state is still active when it runs. A notification that
 * arrives just before the state exits is therefore dropped, not handled by a state that has
 * already left.
 */
package com.sollevel.themis.probe.login;

import android.content.Context;

import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMEvent;
import com.sollevel.statemachine.State;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.themis.probe.ThemisProbe;

/**
 * Base of the themis probe states. While a state is active it receives the authenticators'
 * notifications (broadcast on the EventBus) through the on...Notification hooks, on the probe's
 * thread; the hooks do nothing unless overridden.
 */
public abstract class ProbeState extends State
{
	/**
	 * The Android context (the app context of the probe).
	 */
	protected final Context context;
	/**
	 * Set to the state's name, so each state logs under its own tag.
	 */
	protected final String logTag;

	/**
	 * Each listener is a field built once per state, so the object passed to unsubscribe in onExit
	 * is the very one given to subscribe in onEnter.
	 */
	private final Listener<GisAuthNotification> gisListener = new Listener<GisAuthNotification>() {
		@Override
		void handle(GisAuthNotification event)
		{
			onGisAuthNotification(event);
		}
	};
	private final Listener<DSAuthNotification> dsListener = new Listener<DSAuthNotification>() {
		@Override
		void handle(DSAuthNotification event)
		{
			onDSAuthNotification(event);
		}
	};
	private final Listener<FHISAuthNotification> fhisListener = new Listener<FHISAuthNotification>() {
		@Override
		void handle(FHISAuthNotification event)
		{
			onFHISAuthNotification(event);
		}
	};
	private final Listener<CaptchaNotification> captchaListener = new Listener<CaptchaNotification>() {
		@Override
		void handle(CaptchaNotification event)
		{
			onCaptchaNotification(event);
		}
	};

	/**
	 * Runs the hook on the probe's thread, if this state is still active then.
	 */
	private abstract class Listener<T extends OMEvent> extends EventSubscriber<T>
	{
		abstract void handle(T event);

		@Override
		public void onEvent(final T event)
		{
			// The bus calls onEvent on whatever thread broadcast the event; handing the work to
			// the state machine moves the hook onto the probe's thread.
			stateMachine.execute(new Runnable() {
				@Override
				public void run()
				{
					// Checked when the task runs, not when the event arrives: if the state exits
					// in between, the hook would otherwise still run.
					if (isActive()) {
						handle(event);
					}
				}
			});
		}
	}

	public ProbeState(String name, ThemisProbe probe)
	{
		super(name, probe);
		this.context = appContext;
		this.logTag = name;
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		EventBus bus = EventBus.getInstance();
		bus.subscribe(GisAuthNotification.class, gisListener);
		bus.subscribe(DSAuthNotification.class, dsListener);
		bus.subscribe(FHISAuthNotification.class, fhisListener);
		bus.subscribe(CaptchaNotification.class, captchaListener);
	}

	@Override
	public void onExit()
	{
		super.onExit();
		EventBus bus = EventBus.getInstance();
		bus.unsubscribe(gisListener);
		bus.unsubscribe(dsListener);
		bus.unsubscribe(fhisListener);
		bus.unsubscribe(captchaListener);
	}

	protected void onGisAuthNotification(GisAuthNotification notification)
	{
	}

	protected void onDSAuthNotification(DSAuthNotification notification)
	{
	}

	protected void onFHISAuthNotification(FHISAuthNotification notification)
	{
	}

	protected void onCaptchaNotification(CaptchaNotification notification)
	{
	}
}
