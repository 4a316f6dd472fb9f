/*
 * Routes authenticator notifications to subclass hooks. onEnter subscribes one subscriber per
 * notification type on the EventBus and onExit removes them all, so notifications are received
 * only while the state is current. Each subscriber re-posts its notification to the connection
 * manager's thread and checks isActive there, because a notification queued before exit can run
 * after it. Subclasses implement the five hooks and use the two helpers to record the ISEEL
 * outcome and the false-positive codes in the accumulator.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMEvent;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.util.Logger;

/**
 * Base of the states that wait for an authenticator (login, logoff). The authenticators broadcast
 * their notifications on the EventBus; while the state is active they are handed to the matching
 * hook on the connection manager's thread. A notification that arrives after the state was left
 * is dropped.
 */
public abstract class AuthenticatedState extends ConnectionState
{
	/**
	 * The subscribers are created once per state object and reused on every entry. The same
	 * instances are passed to unsubscribe in onExit.
	 */
	private final NotificationSubscriber<GisAuthNotification> gisSubscriber = new NotificationSubscriber<GisAuthNotification>() {
		@Override
		void handle(GisAuthNotification notification)
		{
			onGisAuthNotification(notification);
		}
	};

	private final NotificationSubscriber<DSAuthNotification> dsSubscriber = new NotificationSubscriber<DSAuthNotification>() {
		@Override
		void handle(DSAuthNotification notification)
		{
			onDSAuthNotification(notification);
		}
	};

	private final NotificationSubscriber<FHISAuthNotification> fhisSubscriber = new NotificationSubscriber<FHISAuthNotification>() {
		@Override
		void handle(FHISAuthNotification notification)
		{
			onFHISAuthNotification(notification);
		}
	};

	private final NotificationSubscriber<FLT1AuthNotification> flt1Subscriber = new NotificationSubscriber<FLT1AuthNotification>() {
		@Override
		void handle(FLT1AuthNotification notification)
		{
			onFLT1AuthNotification(notification);
		}
	};

	private final NotificationSubscriber<CaptchaNotification> captchaSubscriber = new NotificationSubscriber<CaptchaNotification>() {
		@Override
		void handle(CaptchaNotification notification)
		{
			onCaptchaNotification(notification);
		}
	};

	public AuthenticatedState(String name, ConnectionManager connMgr)
	{
		super(name, connMgr);
	}

	/**
	 * Hands a notification over to the connection manager's thread, where it reaches the hook
	 * only if the state is still active.
	 */
	private abstract class NotificationSubscriber<T extends OMEvent> extends EventSubscriber<T>
	{
		/**
		 * Runs on the connection manager's thread, and only while the state is active.
		 */
		abstract void handle(T notification);

		@Override
		public void onEvent(final T notification)
		{
			// Whatever thread the EventBus delivers on, the hook runs through execute on the
			// connection manager's thread, in order with that thread's other work. The isActive
			// check happens when the runnable runs, not when the notification is delivered.
			execute(new Runnable() {
				@Override
				public void run()
				{
					if (isActive())
					{
						handle(notification);
					}
					else
					{
						Logger.i(tag, "dropping notification for inactive state: ", notification.getClass().getSimpleName());
					}
				}
			});
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		EventBus bus = EventBus.getInstance();
		// Subscribing on every entry and removing on every exit ties the subscriptions to the
		// state's active period. Notifications broadcast before entry are not seen.
		bus.subscribe(GisAuthNotification.class, gisSubscriber);
		bus.subscribe(DSAuthNotification.class, dsSubscriber);
		bus.subscribe(FHISAuthNotification.class, fhisSubscriber);
		bus.subscribe(FLT1AuthNotification.class, flt1Subscriber);
		bus.subscribe(CaptchaNotification.class, captchaSubscriber);
	}

	@Override
	public void onExit()
	{
		super.onExit();
		EventBus bus = EventBus.getInstance();
		// Unsubscribing does not cancel runnables already handed to execute. Those are filtered by
		// the isActive check in NotificationSubscriber.
		bus.unsubscribe(gisSubscriber);
		bus.unsubscribe(dsSubscriber);
		bus.unsubscribe(fhisSubscriber);
		bus.unsubscribe(flt1Subscriber);
		bus.unsubscribe(captchaSubscriber);
	}

	protected abstract void onGisAuthNotification(GisAuthNotification notification);

	protected abstract void onDSAuthNotification(DSAuthNotification notification);

	protected abstract void onFHISAuthNotification(FHISAuthNotification notification);

	protected abstract void onFLT1AuthNotification(FLT1AuthNotification notification);

	protected abstract void onCaptchaNotification(CaptchaNotification notification);

	/**
	 * Records the outcome of an ISEEL (encrypted password) login with the identity it used. The
	 * password is never recorded.
	 */
	protected void broadcastISeelAuthEvent(String nai, String password, boolean success)
	{
		// Only the identity and the outcome are logged; the password parameter is not used
		// anywhere in the method.
		Logger.i(tag, "ISEEL authentication ", success ? "succeeded" : "failed", " for ", nai);
		// The outcome is stored as "1" or "0"; for example, a failed login adds ISEELAuthStatus=0.
		addLeafAccumulator(new LeafAccumulator("ISEELAuthStatus", success ? "1" : "0"));
	}

	/**
	 * Sets the codes a failed login reports when the network turns out to be a false positive
	 * (first code) or not (second code); see ConnectionState.evaluatePossibleFalsePositive.
	 */
	protected void setPossibleFalsePositiveCode(int falsePositiveCode, int notFalsePositiveCode)
	{
		// With no accumulator nothing is stored, and evaluatePossibleFalsePositive then finds no
		// code and records nothing.
		if (accumulator != null)
		{
			// Both codes are stored as decimal strings under fixed keys. A later call writes the
			// same keys, so the last login to call this supplies the pair that is evaluated.
			accumulator.updateValue("possibleFalsePositiveCode", String.valueOf(falsePositiveCode));
			accumulator.updateValue("notFalsePositiveCode", String.valueOf(notFalsePositiveCode));
		}
	}
}
