package com.sollevel.auth.gis.state;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.payload.AuthPayload;
import com.sollevel.auth.gis.parser.GisMessage;
import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.config.ClientIdentity;
import com.sollevel.config.CustomerConfig;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.HttpDefaults;
import com.sollevel.util.Stopwatch;
import com.sollevel.util.StringUtils;
import com.sollevel.util.StorageUtils;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Posts user credentials to the GIS server. The response from the server can be either success,
 * failure or polling. If the response is polling, polling continues until either success or
 * failure is received.
 */
public class AuthenticateState extends GisState {
	// retryPolicy is used to control if there should be a
	// retry in case the initial authentication (posting user data)
	// fails within a short time (3 secs).

	protected RetryPolicy retryPolicy = new RetryPolicy();
	// loginResultsUrl tells the url for polling the GIS login results
	protected String loginResultsUrl;
	/**
	 * Set true whenever a 201 reply leads to polling the login results URL; reset clears it on
	 * every entry.
	 */
	protected boolean pollStarted;
	/**
	 * Counts responses without GIS tags in this attempt, across both the post and the polls that
	 * follow it.
	 */
	int redirectCount;
	private String[] tlsProtocols;

	public AuthenticateState(StateMachine parent)
	{
		this("AuthenticateState",parent);
	}
	
	public AuthenticateState(String stateName, StateMachine parent) {
		super(stateName, parent);
	}

	/*
	 * Starts user authentication, post user data, handle metarefresh and
	 * redirect
	 */
	private void startLogin() {
		// A null payload also fails the instanceof test; either case ends the attempt with 17001.
		if (getPayload() == null || !(getPayload() instanceof AuthPayload)) {
			Logger.e(label, "GIS failure, unexpected information during authentication.");
			notifyAuthFailure(17001);
			return;
		}
		
		AuthPayload evtPayload = (AuthPayload) getPayload();
		
		// A dynamic password cannot be used without a valid client id, so fail before anything is
		// posted.
		if (evtPayload.hasDynPassword() && ClientIdentity.getInstance(appContext).getValidClientId() == null) {
			Logger.e("Network can do dynamic password, but client has invalid dialer id");
			notifyAuthFailure(23011);
			return;
		}
		
		if (StringUtils.isNullOrEmpty(evtPayload.getLoginURL())) { // No loginURL
			Logger.logDiagInfoEx(label, "LoginUrl is null/empty, so aborting login attempt");
			super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("LoginURL", "empty"));
			notifyAuthFailure(17300);
			return;
		}

		String loginURL = evtPayload.getLoginURL().trim();
		tlsProtocols = evtPayload.getTLSProtocols();		
		boolean httpsOnly = loginURL.toLowerCase(Locale.US).startsWith("https://");
		boolean allowNonHttps = evtPayload.getAllowedInSecureLogin();
		if (!httpsOnly && !allowNonHttps) {
			Logger.logDiagInfoEx(label, "Non-https protocol being used, aborting login attempt");
			notifyAuthFailure(17503);
			return;
		}		

		String userName = evtPayload.getUsername();
		String password = evtPayload.getPassword();
		String originatingServer = evtPayload.getOriginatingServer();

		// Read again on each call, including the single retry started from processResponse.
		retryPolicy.setRetryEnabled(evtPayload.getAuthRetry());
		Logger.i(label, "Logging in with NAI = ", StorageUtils.obfuscateUsername(userName, 2, true, appContext));

		postUserdata(originatingServer, loginURL, userName, password, evtPayload.hasDynPassword());
		// Starts the 3-second window only for the first attempt; a retry does not restart it.
		retryPolicy.onUserDataPosted();
	}

	/*
	 * Resets the state and starts authentication by posting user data.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		reset();
		startLogin();
	}

	@Override
	public void onTimeout() {
		super.onTimeout();
		Logger.e(label, "GIS athentication timeout occurred!");
		notifyAuthFailure(17102);
	}

	/**
	 * Posts the user credentials to the login URL.
	 */
	protected void postUserdata(String gisOrigServer, String loginUrl, String userName, String password, boolean dynPassword) {
		super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("LoginURL", loginUrl));
		String postData = getPostData(gisOrigServer, userName, password);

		// On beta devices, log the post data with the password masked
		if (dynPassword && CustomerConfig.getInstance(appContext).isBetaCustomer()) {
			// Post data holds the URL-encoded password, so the encoded form is what gets masked.
			// An empty password already gives empty post data.
			String loggedData = StringUtils.isNullOrEmpty(password) ? postData
					: postData.replace(URLEncoder.encode(password), "***");
			Logger.i(label, "Login PostData: ", loggedData);
		}
		HttpClient httpClient = new HttpClientFactory().getApacheInstance(HttpDefaults.defaultConfig, tlsProtocols);		
		httpClient.setConnectTimeout(0);
		httpClient.setReadTimeout(0);
		// on error or an unexpected HTTP code notify failure, if 200 or 302, parse for GISInfo
		httpClient.sendHttpRequest(loginUrl, HttpClient.METHOD_POST, postData, new HttpCallback() {
			@Override
			public void onError(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.e(label, String.format("Http error. Code = %d", httpCode));
				// Assumes every error result carries a throwable.
				addErrorTrace(String.valueOf(httpCode), response.getThrowable().getMessage());
				switch (httpCode)
				{
				// -4 gets its own code; every other error code maps to 19003.
				case -4:					
					notifyAuthFailure(23420);
					break;
				default:
					notifyAuthFailure(19003);
				}		
			}

			@Override
			public void onSuccess(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.i(label, "HTTP code returned(post user data): ", httpCode);

				switch (httpCode) {
				// A 302 body is parsed too, since it may hold GIS tags or a redirect/metarefresh.
				case 200:
				case 302:
					processHttpResponse(response);
					break;
				default:
					Logger.e(label, String.format("GIS failure: HTTP code = %d", httpCode));
					addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
					notifyAuthFailure(19003);
				}
			}
		});
	}

	/*
	 * GIS sometimes tells to proceed to another URL, possibly redirect
	 */
	protected void processHttpResponse(HttpResponse response) {		
		String httpData = response.getResponseBody();
		Logger.logDiagInfo(label, "AP/Gateway response: ", httpData, "\n");
		GisParser gisData = new GisParser(label);
		// return parsed GISInfo, if null, gis not found
		GisMessage gisInfo = gisData.getGISInfo(httpData);
		
		// No GIS tags: record the trace with the count before it is incremented, then try to
		// follow a redirect.
		if (gisInfo == null) { // Protocol error assumed
			// log for trouble shooting
			Accumulator authTrace = new Accumulator("AuthLoginPollTrace");
			authTrace.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
			authTrace.addLeafAccumulator(new LeafAccumulator("URL", response.getURL()));
			authTrace.addLeafAccumulator(new LeafAccumulator("Resp", httpData));
			super.addAccumulator(authTrace);

			// Pre-increment, so the seventh tagless response fails with 17502; at most six
			// redirects are followed.
			if (++redirectCount > 6) {
				Logger.logDiagInfo(label, "GIS failure, redirect count exceeded after posting user data!!!");
				notifyAuthFailure(17502);
				return;
			}

			Logger
					.e(
							label,
							"GIS protocol error. GIS tags not found after posting credentials, will look for redirect/metarefresh");
			String redirectURL = gisData.getRedirectURL(response);
			if (StringUtils.isNullOrEmpty(redirectURL)) {
				Logger.i(label, "Protocol error, no redirect/metarefresh URL found after posting user data");
				notifyAuthFailure(17501);
				return;				
			}
			
			Logger.i(label, "got redirect URL: " + redirectURL);
			// Redirect to the provided URL if found
			continuePolling(redirectURL);
			return;
		}

		processGISInfo(gisInfo);
	}

	/*
	 * Logs an unexpected GIS message and handles its response code.
	 */
	protected void processUnexpectedResponse(GisMessage gisInfo) {
		String diagMessage = String.format(Locale.US, "Unexpected GIS messageType:%d responseCode:%d after posting credentials",
				gisInfo.getMessageType(), gisInfo.getResponseCode());
		Logger.i(label, diagMessage);
		LeafAccumulator acc = new LeafAccumulator("DiagMessage", diagMessage);
		super.addLeafAccumulator(acc);
		processResponse(gisInfo);
	}

	/*
	 * Dispatches a GIS message by its message type.
	 */
	protected void processGISInfo(GisMessage gisInfo) {
		LeafAccumulator acc = new LeafAccumulator("GISMessage", gisInfo.toString());
		super.addLeafAccumulator(acc);

		Logger.i(label, "received: ", gisInfo.toString());

		int type = gisInfo.getMessageType();
		int rcode = gisInfo.getResponseCode();
		Logger.i(label, String.format("got GIS response code: %d", rcode));

		// Type 100 is logged as unexpected, but its response code still decides the outcome.
		switch (type) {
		case 100:
			// we should not receive this, log and continue
			processUnexpectedResponse(gisInfo);
			break;
		case 120:
			processAuthNotification(gisInfo);
			break;
		case 140:
			processAuthPollNotification(gisInfo);
			break;
		default:
			addErrorTrace("GIS Error",
					String.format("Unknown GIS messageType:%d responseCode:%d", type, rcode));
			String errMsg = String.format("GIS login failed, unhandled messageType:%d responseCode:%d", type, rcode);
			logLoginEnd(errMsg);
			notifyAuthFailure(17001);
		}
	}

	protected void processAuthNotification(GisMessage gisInfo) {
		Logger.i(label, "processing auth notification");
		processResponse(gisInfo);
	}

	protected void processAuthPollNotification(GisMessage gisInfo) {
		Logger.i(label, "processing auth polling");
		processResponse(gisInfo);
	}

	/*
	 * Handles responses for POST and polling, notifies failure or success,
	 * can also continue polling
	 */
	private void processResponse(GisMessage gisInfo) {
		int respCode = gisInfo.getResponseCode();
		boolean dynPassword = false;
		switch (respCode) {

		case 0:
			logLoginEnd("GIS login failed. Unexpected responseCode:0");
			notifyAuthFailure(17304);
			break;
		case 50:
			logLoginEnd("Login Success");
			handleLoginSuccess(gisInfo);
			break;
		case 100:
			logLoginEnd("GIS Login Failed. Error Desc: Invalid credentials.");
			// Retrying calls startLogin again without reset, so redirectCount and loginResultsUrl
			// carry over. isRetryRequired counts the attempt, so only one retry happens per entry.
			if (retryPolicy.isRetryRequired()) {
				Logger.i(label, "authentication failed within 3 seconds, retrying..");
				super.addLeafAccumulator(new LeafAccumulator("DiagMessage",
						"authentication failed within 3 seconds, retrying authentication"));
				startLogin();
			}
			else {
				// If credentials are invalid, find out if a dynamic
				// password is in use
				
				if (getPayload() instanceof AuthPayload) {
					dynPassword =((AuthPayload)getPayload()).hasDynPassword();
				}else if (getPayload() instanceof com.sollevel.auth.gc.payload.GcAuthPayload) {
					dynPassword = ((com.sollevel.auth.gc.payload.GcAuthPayload) getPayload()).hasDynPassword();
				}
				
				notifyAuthFailure(dynPassword ? 17505 : 17100);
			}
			break;
		case 102:
			logLoginEnd("GIS login failed. Error Code: 102. Error Desc: Authentication server error/timeout.");
			notifyAuthFailure(17102);
			break;
		case 105:
			logLoginEnd("GIS login failed. Error Code: 105. Error Desc: Network Administrator Error: No authentication server enabled.");
			notifyAuthFailure(17105);
			break;
		case 201:
			// Blocks the calling thread for the delay given in the reply, in seconds, before
			// polling; zero or a negative delay does not sleep.
			handleDelay(gisInfo.getDelay());
			String gisLoginUrl = gisInfo.getLoginResultsURL();
			// The first 201 stores the results URL; later 201 replies without one reuse it.
			if (gisLoginUrl != null) {
				Logger.logDiagInfoEx(label, "processAuthResponse: Auth poll reply");
				// polling URL
				loginResultsUrl = gisInfo.getLoginResultsURL();
				// enable polling state
				pollStarted = true;
				continuePolling(loginResultsUrl);
			} else if (gisLoginUrl == null && loginResultsUrl != null) {
				// No results URL in this reply, reuse the one from the first poll
				Logger.logDiagInfoEx(label, "processAuthResponse: " + 
						"LoginResultsURL is null using URL from first Captcha poll for GIS Authentication result." );
				pollStarted = true;
				continuePolling(loginResultsUrl);
			} else {
				Logger.logDiagInfoEx(label, "processAuthResponse: LoginResultsURL not found");
				notifyAuthFailure(17301);
			}
			break;
		case 255:
			logLoginEnd("gis gateway error");
			notifyAuthFailure(17255);
			break;			
		default:
			Logger.logDiagInfoEx(label, "unknown response code", respCode);
			notifyAuthFailure(17001);
		}
	}

	void logLoginEnd(String log) {
		Logger.logDiagInfoEx(label, log);
		Logger.logDiagInfoEx(label, "***************************** LOGIN END *****************************\n");
	}

	/*
	 * Builds the login post data and records it with the password masked.
	 */
	protected String getPostData(String gisOrigServer, String userName, String password) {
		
		// An empty password or username returns empty post data, which is still posted.
		StringBuffer postData = new StringBuffer();
		// password
		if (password == null || password.length()==0) {
			Logger.e(label, "Password is empty!!");
			return postData.toString();
		}

		if (userName == null || userName.length()==0) {
			Logger.e(label, "Username is empty!!");
			return postData.toString();
		}

		// The username is trimmed before encoding; the password is sent exactly as given.
		String uname = URLEncoder.encode(userName.trim());
		String pwd = URLEncoder.encode(password);
		postData.append("Password=" + pwd);
		postData.append("&FNAME=0");
		postData.append("&button=Login");		
		postData.append("&OriginatingServer=" + URLEncoder.encode(gisOrigServer));
		postData.append("&UserName=" + uname);
		// Masks the encoded password with four stars if the plain password is over 10 characters,
		// else three. For example, a 12-character password becomes "****".
		String maskedPost = postData.toString().replace(pwd, password.length() > 10 ? "****" : "***");
		recordPostData(userName, uname, maskedPost);
		
		return postData.toString();		
	}
	
	
	private void recordPostData(String userName, String encodedUsername, String maskedPost){

		try {
			// replace encoded username with cleartext to record in sqm for debugging
			String newPost = maskedPost.replaceAll(Pattern.quote(encodedUsername), userName);
			super.addLeafAccumulator(new LeafAccumulator("PostData", newPost));
		} catch (Exception e) {
			Logger.e(label, e.getMessage());
		}
		
	}

	private void handleLoginSuccess(GisMessage gisInfo) {
		String logoffURL = gisInfo.getLogoffURL();
		String redirectionURL = gisInfo.getRedirectionURL();
		// A missing logoff URL is recorded as 17305, but the success event still carries 17050.
		addAuthenticationResult(StringUtils.isNullOrEmpty(logoffURL) ? 17305
				: 17050, "1");

		AuthSuccessEvt success = new AuthSuccessEvt(logoffURL, 17050,
				redirectionURL);
		// The event takes the state's accumulator, so everything recorded during this attempt goes
		// with it.
		success.setAccumulator(accumulator);		
		super.postEvent(success);
	}

	/*
	 * Post AuthFailureEvt.
	 */
	protected void notifyAuthFailure(int sqmCode) {
		addAuthenticationResult(sqmCode, "0");
		AuthFailureEvt failEvt = new AuthFailureEvt(sqmCode);
		failEvt.setAccumulator(accumulator);
		super.postEvent(failEvt);
	}

	/*
	 * Polls the given URL for the authentication result.
	 * A null or empty polling URL aborts the authentication attempt.
	 */
	protected void continuePolling(String pollURL) {
		if (StringUtils.isNullOrEmpty(pollURL)) {
			Logger.logDiagInfoEx(label, "Error!!! No polling url.");
			notifyAuthFailure(17301);
			return;
		}

		Logger.logDiagInfoEx(label, "Polling url: ", pollURL);
		super.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("AuthPollURL", pollURL));
		HttpClient httpClient = new HttpClientFactory().getApacheInstance(HttpDefaults.defaultConfig, tlsProtocols);		

		// authentication polling, on error notify failure, otherwise
		// evaluate http response code for error or success
		httpClient.sendHttpRequest(pollURL, HttpClient.METHOD_GET, null, new HttpCallback() {

			@Override
			public void onError(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.e(label, String.format("Http error. Code = %d", httpCode));
				addErrorTrace(String.valueOf(httpCode), response.getThrowable().getMessage());

				switch (httpCode)
				{
				case -4:
					notifyAuthFailure(23420);
					break;
				default:
					notifyAuthFailure(19103);
				}
			}

			@Override
			public void onSuccess(HttpResponse response) {
				int httpCode = response.getResponseCode();
				Logger.i(label, "HTTP code returned(continue auth polling): ", httpCode);
				switch (httpCode) {
				case 200:
				case 302:
					processHttpResponse(response);
					break;
				default:
					Logger.e(label, String.format("GIS failure: HTTP code = %d", httpCode));
					addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
					// A negative code here maps to the same 19103 as a transport error; positive
					// unexpected codes map to 17001.
					if (httpCode < 0) { 
						notifyAuthFailure(19103);
					}
					else {
						notifyAuthFailure(17001);
					}					
				}
			}
		});
	}

	protected void reset() {
		// Called on every onEnter, so each entry gets a fresh retry window and redirect budget.
		retryPolicy.reset();
		redirectCount = 0;
		loginResultsUrl = "";
		pollStarted = false;
	}

	/*
	 * Keeps track of a single retry when authentication fails shortly
	 * after posting credentials.
	 */
	protected class RetryPolicy {
		protected int attemptCount;
		protected Stopwatch elapsedTimer = new Stopwatch();
		private boolean retryEnabled = true;

		/**
		 * At most one retry, and only when the first failure comes within 3 seconds of posting.
		 * The first call stops the timer and counts the attempt, so any later call returns false.
		 */
		public boolean isRetryRequired() {
			if (!retryEnabled)
				return false; // retry disabled by the payload

			if (attemptCount >= 1)
				return false;

			elapsedTimer.stop();
			attemptCount++;
			// retry only once, and only if the failure came within 3 secs
			boolean result = (attemptCount == 1 && elapsedTimer.getElapsedTimeSecs() <= 3);
			return result;
		}

		/*
		 * Called after user data posted, starts timing the first attempt.
		 */
		public void onUserDataPosted() {
			// Only the first attempt is timed.
			if (attemptCount < 1)
				elapsedTimer.start();
		}

		public void reset() {
			attemptCount = 0;
			elapsedTimer = null;
			// A fresh stopwatch, so no elapsed time carries over from an earlier entry.
			elapsedTimer = new Stopwatch();
		}

		public void setRetryEnabled(boolean authRetry) {
			retryEnabled = authRetry;
		}
	}
}
