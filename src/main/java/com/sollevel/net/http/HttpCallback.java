package com.sollevel.net.http;

/**
 * Per-request callback for HttpClient.sendHttpRequest(url, method, body, callback).
 */
public abstract class HttpCallback
{
	/**
	 * The server answered. Any status code, including redirects and errors, arrives here.
	 */
	public abstract void onSuccess(HttpResponse response);

	/**
	 * No answer from the server: the code is negative (HttpResponse.ERROR_TIMEOUT for a timeout)
	 * and getThrowable() holds the cause.
	 */
	public abstract void onError(HttpResponse response);
}
