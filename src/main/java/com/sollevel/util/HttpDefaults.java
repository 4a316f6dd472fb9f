/*
 * Holds constants only; the private constructor blocks instances. defaultConfig is read from the
 * system property once when the class loads and is null when http.agent is not set.
 */
package com.sollevel.util;

/**
 * Defaults of the SDK's HTTP client (com.sollevel.http.HttpClient).
 */
public final class HttpDefaults
{
	/**
	 * Client identifier for HttpClientFactory.getApacheInstance: the platform's default
	 * User-Agent, the one java.net connections send.
	 */
	public static final String defaultConfig = System.getProperty("http.agent");

	/** Connect and read timeouts, 20 seconds as for the am-i-on test. */
	public static final int CONNECT_TIMEOUT_MILLIS = 20000;
	public static final int READ_TIMEOUT_MILLIS = 20000;

	/** Content type of POST and PUT bodies unless setContentType is called. */
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	/** HTML meta refresh hops followed per request when setAllowHtmlRedirect(true). */
	public static final int MAX_HTML_REDIRECTS = 6;

	private HttpDefaults()
	{
	}
}
