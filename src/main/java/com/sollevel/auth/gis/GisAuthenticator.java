/*
 * Builds a fresh state machine for every login or logoff and starts it on a background thread.
 * Results reach listeners only through notify, called from the machine's onEvent. onEvent maps
 * each ending event to a GisAuthNotification and, for captcha logins, sends CaptchaNotifications
 * first. The logoff URL is the only state shared across runs: it is cleared when a login starts
 * and when a logoff finishes, and set from the success event.
 */
package com.sollevel.auth.gis;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.GisLoginRequest;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.AuthenticateEvt;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.events.CaptchaRequiredEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.auth.gis.parser.GisMessage;
import com.sollevel.auth.gis.payload.AuthPayload;
import com.sollevel.auth.gis.payload.GisLogoutPayload;
import com.sollevel.auth.gis.payload.GisLookupPayload;
import com.sollevel.auth.gis.state.AuthenticateState;
import com.sollevel.auth.gis.state.DoneAuthenticatingState;
import com.sollevel.auth.gis.state.GisCaptchaPollState;
import com.sollevel.auth.gis.state.GisLogoutState;
import com.sollevel.auth.gis.state.GisLookupState;
import com.sollevel.auth.gis.state.NamedState;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

/**
 * Logs in to GIS (also GC and CG) gateways. Each login runs a new state machine over the GIS
 * states: GisLookupState follows the am-i-on response (redirects, meta refresh, proxy messages)
 * to the gateway's login URL, AuthenticateState posts the credentials and polls for the result,
 * and, when the gateway wants a captcha solved first, GisCaptchaPollState polls until it decides.
 * The outcome is broadcast as a GisAuthNotification (17050 logged in, 14407 already online, or the
 * failure code); a captcha also gives CaptchaNotifications. The logoff URL of the last login is
 * kept for getLogOffURL. A logoff runs GisLogoutState and reports 150.
 */
public class GisAuthenticator extends Authenticator implements LogOffCapable
{
	private static final String TAG = "OM.GisAuthenticator";
	/**
	 * Seconds the gateway has to answer the posted credentials, unless setAuthTimeout says else.
	 */
	static final int DEFAULT_AUTH_TIMEOUT = 60;
	/**
	 * Seconds the user has to solve a captcha.
	 */
	static final int CAPTCHA_TIMEOUT = 180;

	private static GisAuthenticator instance;

	/**
	 * Volatile because the machines' threads write it while callers of getLogOffURL read it on
	 * their own threads.
	 */
	private volatile String logOffURL;

	/**
	 * Synchronized so that two first calls cannot build two instances.
	 */
	public static synchronized GisAuthenticator getInstance(Context context)
	{
		if (instance == null) {
			instance = new GisAuthenticator(context);
		}
		return instance;
	}

	private GisAuthenticator(Context context)
	{
		super(context);
		// Overrides the base default so that, unless setAuthTimeout is called, AuthenticateState
		// gets 60 seconds.
		authTimeout = DEFAULT_AUTH_TIMEOUT;
	}

	@Override
	public String getLogOffURL()
	{
		return logOffURL;
	}

	/**
	 * Starts the lookup from the request's am-i-on response, or from the first am-i-on URL when
	 * there is none.
	 */
	@Override
	public void login(LoginRequest request)
	{
		if (!(request instanceof GisLoginRequest)) {
			Logger.e(TAG, "unexpected login request ", request);
			// A wrong request type is reported at once as 17001, with the authenticator's stored
			// user name and password rather than any request's.
			notify(new GisAuthNotification(17001, userName, password));
			return;
		}
		GisLoginRequest gisRequest = (GisLoginRequest) request;
		// Cleared first, so getLogOffURL answers null until this login succeeds, even if an
		// earlier login had left a URL.
		logOffURL = null;

		HttpResponse amIOnResponse = gisRequest.getAmIOnResponse();
		// Without a stored am-i-on response, the lookup starts at the first am-i-on URL. With one,
		// the lookup begins from that response and takes its URL as the start.
		String startUrl = amIOnResponse != null ? amIOnResponse.getURL() : getStartUrl(gisRequest.getAmIOnList());
		GisLookupPayload payload = new GisLookupPayload(startUrl, amIOnResponse, gisRequest.getConfigResponse(),
				tlsProtocols, allowedInSecureLogin);

		Accumulator acc = getAttemptAccumulator("GIS");
		// The start time is recorded in epoch milliseconds, before the machine exists.
		acc.addLeafAccumulator(new LeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
		// The credentials come from the request, while the dynamic-password, retry and timeout
		// settings are the authenticator's, copied into the machine now.
		LoginMachine machine = new LoginMachine(context, gisRequest.getUserName(), gisRequest.getPassword(),
				dynPassword, authRetryEnabled, authTimeout);
		Logger.i(TAG, "starting GIS login from ", startUrl);
		startMachine(machine, payload, acc);
	}

	/**
	 * Requests the logoff URL; reports 150 when done, whatever the gateway answered.
	 */
	@Override
	public void logoff(String logoffUrl)
	{
		LogoutMachine machine = new LogoutMachine(context);
		Logger.i(TAG, "starting GIS logoff at ", logoffUrl);
		// The logoff gets its own "GISLogoff" accumulator, apart from any login's.
		startMachine(machine, new GisLogoutPayload(logoffUrl, tlsProtocols), getAttemptAccumulator("GISLogoff"));
	}

	/**
	 * Maps how a captcha login ended to the captcha state the UI is told.
	 */
	private static CaptchaNotification.CaptchaState getCaptchaState(int code)
	{
		switch (code) {
		// This is the poll state's result code, not this class's CAPTCHA_TIMEOUT of 180 seconds,
		// despite the shared name.
		case GisCaptchaPollState.CAPTCHA_TIMEOUT:
			return CaptchaNotification.CaptchaState.Timeout;
		case 17100:
			return CaptchaNotification.CaptchaState.GatewayReject;
		default:
			// Every other failure code only tells the UI to close the captcha page.
			return CaptchaNotification.CaptchaState.CloseCaptchaLoginFail;
		}
	}

	/**
	 * Starts a machine from its initial state on a thread of its own, so the caller is not held
	 * up by the first request.
	 */
	private static void startMachine(final StateMachine machine, Payload payload, Accumulator acc)
	{
		State initial = machine.getInitialState();
		// Payload and accumulator must be on the initial state before start(), so the first state
		// finds them. The thread is named after the machine, for example GisLogin.start.
		initial.setPayload(payload);
		initial.setAccumulator(acc);
		new BackgroundTask(new Runnable() {
			@Override
			public void run()
			{
				machine.start();
			}
		}, machine.getName() + ".start").start();
	}

	/**
	 * One login: lookup, authentication, captcha polling, done.
	 */
	private class LoginMachine extends StateMachine
	{
		/**
		 * Assigned in createStates, not by this class's constructor.
		 */
		private GisLookupState lookupState;
		private AuthenticateState authenticateState;
		private GisCaptchaPollState captchaPollState;
		private DoneAuthenticatingState doneState;

		/**
		 * Captured once per login, so settings changed on the authenticator afterwards do not
		 * reach a running machine.
		 */
		private final String loginUser;
		private final String loginPassword;
		private final boolean loginDynPassword;
		private final boolean authRetry;

		LoginMachine(Context context, String user, String password, boolean dynPassword, boolean authRetry,
				int authTimeout)
		{
			super(context, "GisLogin", TAG);
			this.loginUser = user;
			this.loginPassword = password;
			this.loginDynPassword = dynPassword;
			this.authRetry = authRetry;
			setStateTimeout(authenticateState, authTimeout);
			// Each state has its own limit: authTimeout for the credential post and its polls, and
			// CAPTCHA_TIMEOUT, 180 seconds, for solving the captcha. The lookup gets none.
			setStateTimeout(captchaPollState, CAPTCHA_TIMEOUT);
		}

		@Override
		protected void createStates()
		{
			lookupState = new GisLookupState(this);
			// The captcha-aware subclass stands in for AuthenticateState, while the field keeps
			// the base type.
			authenticateState = new CaptchaAuthenticateState(this);
			captchaPollState = new GisCaptchaPollState(this);
			doneState = new DoneAuthenticatingState(this);
		}

		@Override
		public State getInitialState()
		{
			return lookupState;
		}

		@Override
		public State getFinalState()
		{
			return doneState;
		}

		@Override
		protected void initializeTransitionTable()
		{
			addTransition(AuthenticateEvt.class, lookupState, authenticateState);
			// The lookup may go straight to DoneAuthenticatingState, on success or on failure,
			// without authenticating.
			addTransition(AuthSuccessEvt.class, lookupState, doneState);
			addTransition(LookupFailedEvt.class, lookupState, doneState);
			addTransition(AuthSuccessEvt.class, authenticateState, doneState);
			addTransition(AuthFailureEvt.class, authenticateState, doneState);
			// A captcha can only be asked for during authentication; a CaptchaRequiredEvt from the
			// lookup has no entry.
			addTransition(CaptchaRequiredEvt.class, authenticateState, captchaPollState);
			addTransition(AuthSuccessEvt.class, captchaPollState, doneState);
			addTransition(CaptchaFailureEvt.class, captchaPollState, doneState);
		}

		@Override
		protected boolean onEvent(StateMachineEvent evt)
		{
			if (evt instanceof AuthenticateEvt) {
				AuthPayload authPayload = (AuthPayload) evt.getPayload();
				// The credentials and the retry setting are put into the event's payload here,
				// from the machine, on the way to AuthenticateState.
				authPayload.setCredentials(loginUser, loginPassword, loginDynPassword);
				authPayload.setAuthRetry(authRetry);
			} else if (evt instanceof CaptchaRequiredEvt) {
				// Only the captcha URL goes to the UI; the poll URL stays in the event.
				GisAuthenticator.this.notify(new CaptchaNotification(CaptchaNotification.CaptchaState.DisplayCaptcha,
						((CaptchaRequiredEvt) evt).getCaptchaURL()));
			} else if (evt instanceof AuthSuccessEvt) {
				AuthSuccessEvt success = (AuthSuccessEvt) evt;
				// Every success replaces the logoff URL kept for getLogOffURL, whichever state it
				// came from.
				logOffURL = success.getLogoffURL();
				// A success while polling the captcha means the captcha was solved, so the captcha
				// notification goes out before the login result.
				if (getCurrentState() == captchaPollState) {
					GisAuthenticator.this.notify(new CaptchaNotification(CaptchaNotification.CaptchaState.CaptchaSuccess, null));
				}
				notifyResult(success.getResultCode());
			} else if (evt instanceof AuthFailureEvt) {
				notifyResult(((AuthFailureEvt) evt).getResultCode());
			} else if (evt instanceof LookupFailedEvt) {
				notifyResult(((LookupFailedEvt) evt).getResultCode());
			} else if (evt instanceof CaptchaFailureEvt) {
				int code = ((CaptchaFailureEvt) evt).getResultCode();
				// A captcha failure sends two notifications: the captcha state first, then the
				// login result with the same code. For example, 17100 gives GatewayReject and then
				// a GisAuthNotification of 17100.
				GisAuthenticator.this.notify(new CaptchaNotification(getCaptchaState(code), null));
				notifyResult(code);
			} else {
				// Event types this machine does not know are reported as unhandled.
				return false;
			}
			return true;
		}

		private void notifyResult(int code)
		{
			Logger.i(TAG, "GIS login result: ", code);
			// Carries the machine's own credentials, the ones this login used, not the
			// authenticator's current ones.
			GisAuthenticator.this.notify(new GisAuthNotification(code, loginUser, loginPassword));
		}
	}

	/**
	 * AuthenticateState for gateways that may want a captcha: an authentication (poll) reply that
	 * is pending (201) and names a captcha page hands over to the captcha polling.
	 */
	private static class CaptchaAuthenticateState extends AuthenticateState
	{
		CaptchaAuthenticateState(StateMachine parent)
		{
			super(parent);
		}

		@Override
		protected void processAuthNotification(GisMessage gisInfo)
		{
			// The first reply and every poll reply are both checked for a captcha before the usual
			// handling.
			if (!startCaptcha(gisInfo)) {
				super.processAuthNotification(gisInfo);
			}
		}

		@Override
		protected void processAuthPollNotification(GisMessage gisInfo)
		{
			if (!startCaptcha(gisInfo)) {
				super.processAuthPollNotification(gisInfo);
			}
		}

		private boolean startCaptcha(GisMessage gisInfo)
		{
			String captchaURL = gisInfo.getCaptchaURL();
			// Only a pending reply (201) that names a captcha page counts. For example, a 201
			// without a captcha URL, or a 200 with one, goes to the usual handling.
			if (gisInfo.getResponseCode() != 201 || StringUtils.isNullOrEmpty(captchaURL)) {
				return false;
			}
			// The gateway may name a new results URL for the polling; otherwise the one already in
			// use, loginResultsUrl, is kept.
			String pollURL = StringUtils.isNullOrEmpty(gisInfo.getLoginResultsURL()) ? loginResultsUrl
					: gisInfo.getLoginResultsURL();
			Logger.logDiagInfoEx(label, "gateway wants a captcha: ", captchaURL);
			super.addLeafAccumulator(new LeafAccumulator("CaptchaURL", captchaURL));
			CaptchaRequiredEvt evt = new CaptchaRequiredEvt(pollURL, captchaURL);
			// The event is handed this state's accumulator, so the captcha polling can record into
			// the same attempt.
			evt.setAccumulator(accumulator);
			super.postEvent(evt);
			// Returning true keeps the base handling from also acting on the reply.
			return true;
		}
	}

	/**
	 * One logoff: GisLogoutState, then done.
	 */
	private class LogoutMachine extends StateMachine
	{
		private GisLogoutState logoutState;
		/**
		 * A plain NamedState that only marks the end.
		 */
		private NamedState loggedOffState;

		LogoutMachine(Context context)
		{
			super(context, "GisLogoff", TAG);
		}

		@Override
		protected void createStates()
		{
			logoutState = new GisLogoutState(this);
			loggedOffState = new NamedState("LoggedOffState", this);
		}

		@Override
		public State getInitialState()
		{
			return logoutState;
		}

		@Override
		public State getFinalState()
		{
			return loggedOffState;
		}

		@Override
		protected void initializeTransitionTable()
		{
			addTransition(LogoffDoneEvt.class, logoutState, loggedOffState);
		}

		@Override
		protected boolean onEvent(StateMachineEvent evt)
		{
			if (evt instanceof LogoffDoneEvt) {
				// The kept logoff URL is dropped whenever a logoff ends, whichever URL that logoff
				// used. The 150 is reported with the authenticator's stored credentials.
				logOffURL = null;
				GisAuthenticator.this.notify(new GisAuthNotification(150, userName, password));
				return true;
			}
			return false;
		}
	}
}
