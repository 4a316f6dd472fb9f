/*
 * Handles a failed login reported by a LoginResultEvent payload. handleLoginFailed swaps in code
 * 17105 for a network blacklisted by pre-auth and evaluates a possible false positive. It then
 * broadcasts CONNECTION_FAILED, records a DEMOTE, and hands off by result code: 17100 to
 * handleRetryFailure, 17505 to routeLoginFailure, and any other code to handleFinalFailure. These
 * broadcast LOGIN_FAILED and, depending on connection mode, post a DisconnectRequestEvent. For
 * auto and forced connections under 17100, a 120-second timer and a user-notified listener race: a
 * user notification cancels the timer, otherwise the timer posts the disconnect. onExit tears both
 * down.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.config.ActivationSettings;
import com.sollevel.conn.ConnectionManager.ConnectionRecordType;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.state.LoginResultEvent;
import com.sollevel.conn.result.ConnectionResult;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMUserNotifiedEvent;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.util.Logger;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.config.ServiceConfig;
import com.sollevel.statemachine.Payload;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginFailedState extends ConnectionState {

	/**
	 * The timer is null whenever none is pending. It is only read or replaced while holding
	 * timerLock, so a start and a cancel never interleave.
	 */
	private Timer loginTimer;
	private final Object timerLock = new Object();
	/**
	 * Non-null only between subscribeUserNotified and unsubscribeUserNotified.
	 */
	private UserNotifiedListener userNotifiedListener;

	public LoginFailedState(com.sollevel.conn.ConnectionManager connectionManager) {
		super("LoginFailedState", connectionManager);
	}

	private void handleLoginFailed(final LoginResultEvent loginResptEvent) {

		WlanNetwork wlanNetwork = (WlanNetwork) loginResptEvent.getNetwork();
		int loginResult = loginResptEvent.getLoginResult();
		ConnectionMode connectionMode = loginResptEvent.getConnectionMode();

		// a network blacklisted during pre-auth is reported with the blacklist code
		if (isBlacklisted(wlanNetwork)) {
			// A pre-auth action named "blacklist" (in any case) overrides the reported code. For
			// example, a reported 17100 becomes 17105, which is not retryable and goes to
			// handleFinalFailure.
			wlanNetwork.setBlackListedInPreAuth(true);
			Logger.i("LoginFailedState", "Setting blackListedInPreAuth=true");
			loginResult = 17105;
			super.addLeafAccumulator(new LeafAccumulator(
					"PreAuthBlacklistStatusCode", String
							.valueOf(17105)));
		}

		// try to determine whether this was a false positive
		super.evaluatePossibleFalsePositive(wlanNetwork);

		// The evaluator runs with false on every failure, before the failure is broadcast.
		connectionEvaluator.evaluate(false);

		// Only 17100 and 17505 count as retryable; every other code, including 17105, gives false.
		boolean retryable = (loginResult == 17100 ||
				loginResult == 17505);

		List<Integer> failoverFields = loginResptEvent.getFailoverErrorList();
		boolean isCredFromApi = loginResptEvent.IsCredFromApi();
		boolean isAutoAssignedCredentials;

		try {

			// The credentials count as auto-assigned only if the activation settings say so and
			// they did not come from the API.
			isAutoAssignedCredentials = ActivationSettings.getInstance(context)
					.isAutoAssignedCredentials() && !isCredFromApi;
			ConnectionResult conResult = new ConnectionResult(retryable,
					isAutoAssignedCredentials, failoverFields);
			// Every code broadcasts CONNECTION_FAILED and demotes the network before the per-code
			// handling below.
			broadcastConnectionResultEvent(
					ConnectionEventType.CONNECTION_FAILED, wlanNetwork,
					loginResult);
			recordConnectionEvent(wlanNetwork,
					ConnectionRecordType.DEMOTE);

			// Dispatch by code: 17100 goes to handleRetryFailure, 17505 to routeLoginFailure, and
			// anything else to handleFinalFailure.
			switch (loginResult) {
			case 17100:
				handleRetryFailure(wlanNetwork, loginResult, connectionMode,
						isAutoAssignedCredentials, conResult);
				break;
			case 17505:
				routeLoginFailure(wlanNetwork, loginResult, connectionMode,
						isAutoAssignedCredentials, conResult);
				break;
			default:
				handleFinalFailure(wlanNetwork, loginResult, connectionMode,
						isAutoAssignedCredentials, conResult);
				break;
			}
		} catch (Exception e) {
			// Any exception in these steps is only logged, so steps not yet run, such as a
			// disconnect request, are skipped.
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

    private void routeLoginFailure(final WlanNetwork wlanNetwork, final int loginResult, 
            ConnectionMode connectionMode, boolean isAutoAssignedCredentials, final ConnectionResult conResult)
    {
        // Unlike the other two handlers, only OS_CONN marks the result final here. Auto, forced
        // and default modes disconnect at once.
        switch (connectionMode)
        {
            case AUTO_CONN:
            case FORCED_CONN:
                broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED, wlanNetwork, loginResult, conResult);
                postDisconnectRequest(wlanNetwork, connectionMode);
                break;
            case USER_CONN :
                broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED, wlanNetwork, loginResult, conResult);
                ServiceConfig config = ServiceConfig.getInstance();
                // A user connection disconnects only if the service config has no URL map for the
                // network's SSID; with a map, the link stays up.
                if (!hasUrlMap(config.getUrlMap(wlanNetwork.getSSID())))
                  {
                        postDisconnectRequest(wlanNetwork, connectionMode);
                    }
                break;
            case OS_CONN :
                conResult.setFinalState(true);
                broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED, wlanNetwork, loginResult, conResult);
                break;
            default:
                broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED, wlanNetwork, loginResult, conResult);
                postDisconnectRequest(wlanNetwork, connectionMode);
                break;
        }
    }
	private void postDisconnectRequest(final WlanNetwork wlanNetwork,
			ConnectionMode connectionMode) {
		// The disconnect carries this state's accumulator so the failure data reaches the next
		// state.
		DisconnectRequestEvent discEvent = new DisconnectRequestEvent(connectionMode,
				wlanNetwork);
		discEvent.setAccumulator(accumulator);
		super.postEvent(discEvent);
	}

	private boolean isBlacklisted(WlanNetwork wlanNetwork) {

		// Returns false when the network has no pre-auth action.
		PreAuthAction preAuthAction = wlanNetwork.getPreAuthAction();
		if (preAuthAction != null)
			return preAuthAction.action.name.equalsIgnoreCase("blacklist");

		return false;
	}

	/**
	 * Every mode marks the result final and broadcasts LOGIN_FAILED. Only forced, auto and any
	 * unmatched mode also post a disconnect.
	 */
	private void handleFinalFailure(final WlanNetwork wlanNetwork,
			final int loginResult, ConnectionMode connectionMode,
			boolean isLastOnStatusKnown, final ConnectionResult conResult) {
		// Marks the result final and broadcasts LOGIN_FAILED; except for user
		// and OS connections a disconnect request is posted as well
		switch (connectionMode) {

		case FORCED_CONN:
		case AUTO_CONN:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wlanNetwork, loginResult, conResult);
			postDisconnectRequest(wlanNetwork, connectionMode);
			break;
		case USER_CONN:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wlanNetwork, loginResult, conResult);
			break;
		case OS_CONN:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wlanNetwork, loginResult, conResult);
			break;
		default:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wlanNetwork, loginResult, conResult);
			postDisconnectRequest(wlanNetwork, connectionMode);
			break;
		}
	}

	// Starts a timer that calls onLoginTimeout after 120 seconds.
	private void startLoginTimer(final boolean waitForLoginRetry) {
		try {
			// Stop previous timer if running
			cancelLoginTimer();

			// 120000 ms is 120 seconds between failure and the automatic disconnect.
			long interval = 120000L;

			Logger.i("LoginFailedState", String.format(
					"Starting login timer for %s ms", interval));

			synchronized (timerLock) {
				loginTimer = new Timer();
				// A java.util.Timer runs its task on its own background thread, so onLoginTimeout
				// does not run on the caller's thread.
				loginTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						onLoginTimeout(waitForLoginRetry);
					}
				}, interval);
			}

		} catch (Exception e) {
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

	private void cancelLoginTimer() {
		try {
			synchronized (timerLock) {
				if (loginTimer != null) {
					// cancel stops the pending task and purge drops cancelled tasks from the
					// queue. Setting the field to null lets the next start create a fresh Timer.
					loginTimer.cancel();
					loginTimer.purge();
					loginTimer = null;
				}
			}
		} catch (Exception e) {
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

	/**
	 * Publishes LOGIN_FAILED for a logon timeout. Auto and forced
	 * connections start the login timer and disconnect on timeout unless the
	 * user interacts; user and OS connections only fail; any other mode
	 * disconnects.
	 **/
	private void handleRetryFailure(final WlanNetwork wifiNetwork,
			final int loginResult, ConnectionMode connectionMode,
			boolean isAutoAssignedCredentials, final ConnectionResult conResult) {

		// For auto and forced connections the listener is subscribed before the timer starts, so a
		// user notification that arrives right away can still cancel it.
		switch (connectionMode) {
		case AUTO_CONN:
		case FORCED_CONN:
			subscribeUserNotified();
			startLoginTimer(true);

			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wifiNetwork, loginResult, conResult);

			break;
		case USER_CONN:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wifiNetwork, loginResult, conResult);

			break;
		case OS_CONN:
			conResult.setFinalState(true);
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wifiNetwork, loginResult, conResult);
			break;
		// An unmatched mode disconnects at once without marking the result final and starts no
		// timer.
		default:
			broadcastConnectionEvent(ConnectionEventType.LOGIN_FAILED,
					wifiNetwork, loginResult, conResult);
			postDisconnectRequest(wifiNetwork, connectionMode);
			break;
		}
	}

	/**
	 * Runs when the 120-second timer fires. The only caller passes true, so a disconnect is posted
	 * using the mode and network of the current payload.
	 */
	private void onLoginTimeout(boolean waitForLoginRetry) {
		try {
			// stop waiting for user interaction
			unsubscribeUserNotified();

			// The payload is read at fire time and must still be a LoginResultEvent; a cast
			// failure is caught and only logged.
			LoginResultEvent previousEvent = (LoginResultEvent) super
					.getPayload();
			WlanNetwork wlanNetwork = (WlanNetwork) previousEvent.getNetwork();

			Logger.i("LoginFailedState", String.format(
					"Login timer timed out.. ShouldDisconnectAfterTimeout = %s",
					waitForLoginRetry));

			if (waitForLoginRetry) {
				postDisconnectRequest(wlanNetwork,
						previousEvent.getConnectionMode());
			}
		} catch (Exception e) {
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

	private class UserNotifiedListener extends
			EventSubscriber<OMUserNotifiedEvent> {

		@Override
		public void onEvent(OMUserNotifiedEvent anEvent) {
			// The listener unsubscribes itself first, so only the first user notification cancels
			// the timer.
			EventBus.getInstance().unsubscribe(userNotifiedListener);
			Logger.i("LoginFailedState",
					"Received user interaction event. Cancelling timer");
			// Stop timer
			cancelLoginTimer();
		}
	}

	/**
	 * Any earlier listener is removed before a new one is subscribed, so at most one is registered
	 * from here.
	 */
	private void subscribeUserNotified() {
		try {
			// Clean up any old subscriptions
			if (userNotifiedListener != null)
				EventBus.getInstance().unsubscribe(userNotifiedListener);

			userNotifiedListener = new UserNotifiedListener();
			EventBus.getInstance().subscribe(OMUserNotifiedEvent.class,
					userNotifiedListener);
		} catch (Exception e) {
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

	private void unsubscribeUserNotified() {
		try {
			// Clean up any old subscriptions
			if (userNotifiedListener != null)
				EventBus.getInstance().unsubscribe(userNotifiedListener);

			userNotifiedListener = null;
		} catch (Exception e) {
			Logger.e("LoginFailedState", e.getMessage());
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		Logger.d("LoginFailedState", getName(), " enter");

		// Handle the login failure
		Payload payload = super.getPayload();
		// A payload of any other type is ignored: nothing is broadcast and no timer starts.
		if (payload instanceof LoginResultEvent)
			handleLoginFailed((LoginResultEvent) payload);
	}

	@Override
	public void onExit() {
		super.onExit();
		// Tearing down both here stops a timer left from this visit from posting a disconnect
		// after the state has been left.
		unsubscribeUserNotified();
		cancelLoginTimer();
	}
}
