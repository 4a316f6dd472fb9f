package com.sollevel.http;

import com.sollevel.net.http.HttpResponse;

/**
 * Receives the result of a request sent by an HttpClient created with this callback.
 */
public interface HttpCallback
{
	/**
	 * Called when the request has finished, from the thread that ran it. On a transport error the
	 * response has a negative code and carries the throwable.
	 */
	void httpInterfaceCallback(HttpResponse response);
}
