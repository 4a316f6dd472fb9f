package com.sollevel.themis.probe.login;

import android.content.Context;

import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.eventbus.EventBus;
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
	protected final String logTag;

	private final EventSubscriber<GisAuthNotification> gisListener = new EventSubscriber<GisAuthNotification>() {
		@Override
		public void onEvent(final GisAuthNotification event)
		{
			deliver(new Runnable() {
				@Override
				public void run()
				{
					onGisAuthNotification(event);
				}
			});
		}
	};
	private final EventSubscriber<DSAuthNotification> dsListener = new EventSubscriber<DSAuthNotification>() {
		@Override
		public void onEvent(final DSAuthNotification event)
		{
			deliver(new Runnable() {
				@Override
				public void run()
				{
					onDSAuthNotification(event);
				}
			});
		}
	};
	private final EventSubscriber<FHISAuthNotification> fhisListener = new EventSubscriber<FHISAuthNotification>() {
		@Override
		public void onEvent(final FHISAuthNotification event)
		{
			deliver(new Runnable() {
				@Override
				public void run()
				{
					onFHISAuthNotification(event);
				}
			});
		}
	};
	private final EventSubscriber<FLT1AuthNotification> flt1Listener = new EventSubscriber<FLT1AuthNotification>() {
		@Override
		public void onEvent(final FLT1AuthNotification event)
		{
			deliver(new Runnable() {
				@Override
				public void run()
				{
					onFLT1AuthNotification(event);
				}
			});
		}
	};
	private final EventSubscriber<CaptchaNotification> captchaListener = new EventSubscriber<CaptchaNotification>() {
		@Override
		public void onEvent(final CaptchaNotification event)
		{
			deliver(new Runnable() {
				@Override
				public void run()
				{
					onCaptchaNotification(event);
				}
			});
		}
	};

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
		bus.subscribe(FLT1AuthNotification.class, flt1Listener);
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
		bus.unsubscribe(flt1Listener);
		bus.unsubscribe(captchaListener);
	}

	/**
	 * Runs the hook on the probe's thread, if this state is still active then.
	 */
	private void deliver(final Runnable hook)
	{
		stateMachine.execute(new Runnable() {
			@Override
			public void run()
			{
				if (isActive()) {
					hook.run();
				}
			}
		});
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

	protected void onFLT1AuthNotification(FLT1AuthNotification notification)
	{
	}

	protected void onCaptchaNotification(CaptchaNotification notification)
	{
	}
}
