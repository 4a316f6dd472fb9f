/*
 * Base class holding the login settings (credentials, timeout, TLS protocols, retry and non-https
 * flags, diagnostics node) that subclasses read when a login runs. It also provides helpers that
 * pick a diagnostics node and a start URL and that broadcast results. Setters only store values
 * and nothing clears them between logins, so callers set everything a login relies on before
 * calling login. Subclasses do their work on a background thread and report through notify.
 */
package com.sollevel.auth;

import android.content.Context;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.config.ConfigManager;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMEvent;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

/**
 * Logs in to (and off from) a network with one authentication method. The connection states set
 * the credentials and options, then call login with the request of the method. The outcome is
 * not returned: it is broadcast on the EventBus as the method's notification (GisAuthNotification,
 * DSAuthNotification, FHISAuthNotification, FLT1AuthNotification, CaptchaNotification), from the
 * authenticator's own thread. AuthenticatorFactory hands out one instance per method, so a value
 * set here stays until it is set again.
 */
public abstract class Authenticator
{
	protected final Context context;

	/**
	 * Where the login records its diagnostics: the node of this attempt under "Authentication".
	 */
	protected Accumulator accumulator;
	protected boolean authRetryEnabled = true;
	protected String userName;
	protected String password;
	/**
	 * True when the password is a dynamic (one-time) password.
	 */
	protected boolean dynPassword;
	/**
	 * Seconds a login may take, 0 for no limit.
	 */
	protected int authTimeout;
	protected String[] tlsProtocols;
	protected boolean allowedInSecureLogin;

	protected Authenticator(Context context)
	{
		// The application context keeps a long-lived instance from holding on to an Activity; the
		// given context is the fallback when no application context exists yet.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setAccumulator(Accumulator accumulator)
	{
		this.accumulator = accumulator;
	}

	/**
	 * Whether a login rejected right after posting the credentials is tried once more.
	 */
	public void setAuthRetryEnabled(boolean authRetryEnabled)
	{
		this.authRetryEnabled = authRetryEnabled;
	}

	/**
	 * @param dynPassword true when the password is a dynamic password
	 */
	public void setUserCreds(String userName, String password, boolean dynPassword)
	{
		this.userName = userName;
		this.password = password;
		this.dynPassword = dynPassword;
	}

	/**
	 * @param seconds the longest a login may wait for the gateway's answer
	 */
	public void setAuthTimeout(int seconds)
	{
		this.authTimeout = seconds;
	}

	public void setTLSProtocols(String[] tlsProtocols)
	{
		this.tlsProtocols = tlsProtocols;
	}

	/**
	 * Whether credentials may be posted to a login URL that is not https.
	 */
	public void setAllowedInSecureLogin(boolean allowedInSecureLogin)
	{
		this.allowedInSecureLogin = allowedInSecureLogin;
	}

	/**
	 * Starts the login and returns at once; the result arrives as a notification.
	 */
	public abstract void login(LoginRequest request);

	/**
	 * Starts the logoff and returns at once.
	 *
	 * @param logoffUrl the URL the login handed out, or null when the method needs none
	 */
	public abstract void logoff(String logoffUrl);

	/**
	 * The accumulator set for this attempt, or a new one named after the method when none was set.
	 */
	protected Accumulator getAttemptAccumulator(String name)
	{
		// Read into a local once, so a concurrent setAccumulator cannot change the node between
		// the null check and the return; a node made here is not attached to any tree.
		Accumulator acc = accumulator;
		if (acc == null) {
			acc = new Accumulator(name);
		}
		return acc;
	}

	/**
	 * The first am-i-on URL of the list, or the configured am-i-on URL when the list is empty.
	 */
	protected String getStartUrl(List<AmIOnEntry> amIOnList)
	{
		// For example, a list whose first entry has URL u yields u; a null or empty list falls
		// back to ConfigManager's am-i-on URL.
		if (amIOnList != null && !amIOnList.isEmpty()) {
			return amIOnList.get(0).getUrl();
		}
		return ConfigManager.getInstance(context).getAmIOnUrl();
	}

	protected void notify(OMEvent notification)
	{
		// Every subclass result goes out through this one call to the EventBus singleton.
		EventBus.getInstance().broadcast(notification);
	}
}
