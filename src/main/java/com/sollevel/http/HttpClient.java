/*
 * Sends HTTP requests over OkHttp, optionally follows HTML meta refresh pages, and reports the
 * final response. Every public send form ends in execute, which builds a fresh OkHttpClient from
 * the current settings, runs executeOnce, loops over meta refreshes and stores the last status
 * code and body in the shared volatile fields. The boolean forms report to the constructor's
 * callback; the forms taking a net.http.HttpCallback report only to that callback. The settings
 * are plain fields read while a request runs, so change them before sending, not while a
 * background request is in flight.
 */
package com.sollevel.http;

import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.HttpDefaults;
import com.sollevel.util.Logger;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the SDK over OkHttp. Methods: 0 GET, 1 POST, 3 PUT; any other value is a GET.
 * HTTP redirects are not followed unless setFollowHttpRedirects(true); HTML meta refresh pages are
 * followed only after setAllowHtmlRedirect(true).
 * Requests run on a new thread unless a blocking form is used. The callback given to the
 * constructor hears about every request; the per-request net.http.HttpCallback about its own.
 */
public class HttpClient
{
	private static final String TAG = "SMC.HttpClient";

	/**
	 * Values other than 1 and 3, 2 included, send a GET and drop any body, because createBody
	 * returns null and executeOnce sets no method.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 3;

	private final HttpCallback callback;
	private final String identifier;
	private final String[] tlsProtocols;

	private boolean allowHtmlRedirect = false;
	private boolean followHttpRedirects = false;
	private boolean logResponseData = true;
	private boolean printStackTrace = true;
	private String contentType = HttpDefaults.CONTENT_TYPE;
	private int connectTimeout = HttpDefaults.CONNECT_TIMEOUT_MILLIS;
	private int readTimeout = HttpDefaults.READ_TIMEOUT_MILLIS;

	/**
	 * Volatile because a background thread writes them and another reads them; with several
	 * requests in flight on one client they hold whichever finished last.
	 */
	private volatile int statusCode;
	private volatile String responseData;

	/**
	 * @param callback told about every finished request, may be null
	 * @param identifier sent as the User-Agent when not empty
	 */
	public HttpClient(HttpCallback callback, String identifier)
	{
		this(callback, identifier, null);
	}

	/**
	 * @param tlsProtocols the TLS versions to allow, or null for the default
	 */
	public HttpClient(HttpCallback callback, String identifier, String[] tlsProtocols)
	{
		this.callback = callback;
		this.identifier = identifier;
		this.tlsProtocols = tlsProtocols;
	}

	public void setAllowHtmlRedirect(boolean allowHtmlRedirect)
	{
		this.allowHtmlRedirect = allowHtmlRedirect;
	}

	public void setFollowHttpRedirects(boolean followHttpRedirects)
	{
		this.followHttpRedirects = followHttpRedirects;
	}

	public void setLogResponseData(boolean logResponseData)
	{
		this.logResponseData = logResponseData;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * @param timeout in milliseconds, 0 for none
	 */
	public void setConnectTimeout(int timeout)
	{
		this.connectTimeout = timeout;
	}

	/**
	 * @param timeout in milliseconds, 0 for none
	 */
	public void setReadTimeout(int timeout)
	{
		this.readTimeout = timeout;
	}

	public void printStackTrace(boolean printStackTrace)
	{
		this.printStackTrace = printStackTrace;
	}

	/**
	 * @return the status code of the last finished request, negative if it got no response
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * @return the body of the last finished request, null if it got no response
	 */
	public String getResponseData()
	{
		return responseData;
	}

	/**
	 * Returns the response for a result handed to httpInterfaceCallback. Results and responses
	 * are one class, so this is the result itself.
	 */
	public HttpResponse getHttpResponse(HttpResponse result)
	{
		return result;
	}

	/**
	 * Sends the request on a new thread; the constructor's callback gets the response.
	 */
	public boolean sendHttpRequest(String url, int method, String body)
	{
		return send(url, method, createBody(method, body), false, connectTimeout, readTimeout);
	}

	/**
	 * Sends the request on a new thread; the given callback gets onSuccess when the server
	 * answered (any status code) or onError when it did not.
	 */
	public void sendHttpRequest(String url, int method, String body, com.sollevel.net.http.HttpCallback httpCallback)
	{
		send(url, method, createBody(method, body), httpCallback, false, connectTimeout, readTimeout);
	}

	/**
	 * Same as the form above, with this request's connect and read timeout in seconds; with
	 * block true it runs on the calling thread and the callback has run when this returns.
	 */
	public void sendHttpRequest(String url, int method, String body, com.sollevel.net.http.HttpCallback httpCallback,
			boolean block, int timeoutSeconds)
	{
		// Seconds become milliseconds for both timeouts, e.g. 20 gives 20000 ms to connect and
		// 20000 ms to read.
		send(url, method, createBody(method, body), httpCallback, block, timeoutSeconds * 1000, timeoutSeconds * 1000);
	}

	/**
	 * This form never calls notifyCallback, so the constructor's callback hears nothing of these
	 * requests.
	 */
	private void send(final String url, final int method, final RequestBody requestBody,
			final com.sollevel.net.http.HttpCallback httpCallback, boolean block, final int connectMillis,
			final int readMillis)
	{
		Runnable request = new Runnable()
		{
			@Override
			public void run()
			{
				HttpResponse response = execute(url, method, requestBody, connectMillis, readMillis);
				// Success means the server answered: a 404 or 500 has no throwable and goes to
				// onSuccess; onError is only for transport failures.
				if (response.getThrowable() == null)
				{
					httpCallback.onSuccess(response);
				}
				else
				{
					httpCallback.onError(response);
				}
			}
		};
		if (block)
		{
			request.run();
		}
		else
		{
			new Thread(request, TAG).start();
		}
	}

	/**
	 * @param block true to send on the calling thread and return when the response is in
	 * @param timeoutSeconds connect and read timeout of this request
	 * @return blocking: true if the server answered; otherwise true once the request is started
	 */
	public boolean sendHttpRequest(String url, int method, String body, boolean block, int timeoutSeconds)
	{
		return send(url, method, createBody(method, body), block, timeoutSeconds * 1000, timeoutSeconds * 1000);
	}

	/**
	 * Uploads the file's content as the body. Same as the String form otherwise.
	 */
	public boolean sendHttpRequest(String url, int method, File file, boolean block, int timeoutSeconds)
	{
		return send(url, method, createBody(method, file), block, timeoutSeconds * 1000, timeoutSeconds * 1000);
	}

	/**
	 * When not blocking it returns true before the request is even sent, so a later failure shows
	 * only through the callback or getStatusCode.
	 */
	private boolean send(final String url, final int method, final RequestBody requestBody, boolean block,
			final int connectMillis, final int readMillis)
	{
		if (block)
		{
			HttpResponse response = execute(url, method, requestBody, connectMillis, readMillis);
			// The callback runs on the calling thread, before the boolean is returned.
			notifyCallback(response);
			return response.getThrowable() == null;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				notifyCallback(execute(url, method, requestBody, connectMillis, readMillis));
			}
		}, TAG).start();
		return true;
	}

	private void notifyCallback(HttpResponse response)
	{
		if (callback != null)
		{
			callback.httpInterfaceCallback(response);
		}
	}

	private RequestBody createBody(int method, String body)
	{
		// GET sends no body even when one is given.
		if (method != METHOD_POST && method != METHOD_PUT)
		{
			return null;
		}
		// A null body becomes an empty string, so POST and PUT still carry a zero-length body of
		// the set content type.
		return RequestBody.create(MediaType.parse(contentType), body == null ? "" : body);
	}

	private RequestBody createBody(int method, File file)
	{
		if (method != METHOD_POST && method != METHOD_PUT)
		{
			return null;
		}
		return RequestBody.create(MediaType.parse(contentType), file);
	}

	/**
	 * Runs the request, and when allowed follows meta refresh pages with GETs. Records the last
	 * status code and body for getStatusCode and getResponseData.
	 */
	private HttpResponse execute(String url, int method, RequestBody requestBody, int connectMillis, int readMillis)
	{
		// Built per request so this request's timeouts and the current redirect flag apply;
		// followSslRedirects also covers redirects between http and https.
		OkHttpClient client = HttpClientFactory.getInstance().getUnsafeOkHttpClientBuilder(url, null, tlsProtocols)
				.connectTimeout(connectMillis, TimeUnit.MILLISECONDS)
				.readTimeout(readMillis, TimeUnit.MILLISECONDS)
				.followRedirects(followHttpRedirects)
				.followSslRedirects(followHttpRedirects)
				.build();

		HttpResponse response = executeOnce(client, url, method, requestBody);
		int htmlRedirects = 0;
		// Only a 200 page with a body is scanned. A failed request (negative code), any other
		// status, a page without a refresh or reaching the limit ends the loop.
		while (allowHtmlRedirect && response.getResponseCode() == 200 && response.getResponseBody() != null
				&& htmlRedirects < HttpDefaults.MAX_HTML_REDIRECTS)
		{
			String refresh = new GisParser(TAG).getMetarefreshURL(response.getResponseBody());
			if (refresh == null)
			{
				break;
			}
			// Counted before fetching, so the limit is the number of refresh pages followed after
			// the first request.
			htmlRedirects++;
			String nextUrl;
			try
			{
				// Resolved against the page's final URL, after any HTTP redirects OkHttp followed;
				// e.g. refresh "next" on a page at "/dir/page" gives "/dir/next", while an
				// absolute refresh URL replaces it entirely.
				nextUrl = new URI(response.getTargetUri()).resolve(refresh).toString();
			}
			catch (Exception e)
			{
				Logger.e(TAG, "bad meta refresh url: ", refresh);
				break;
			}
			Logger.i(TAG, "following meta refresh to ", nextUrl);
			// A refresh is always fetched as a GET without body, even when the first request was a
			// POST.
			response = executeOnce(client, nextUrl, METHOD_GET, null);
		}

		// Set once, after the loop, so they describe the last page fetched, not the first.
		statusCode = response.getResponseCode();
		responseData = response.getResponseBody();
		return response;
	}

	private HttpResponse executeOnce(OkHttpClient client, String url, int method, RequestBody requestBody)
	{
		HttpResponse result = new HttpResponse(url);
		try
		{
			Request.Builder builder = new Request.Builder().url(url);
			// A null or empty identifier adds no header, leaving OkHttp's own User-Agent.
			if (identifier != null && identifier.length() > 0)
			{
				builder.header("User-Agent", identifier);
			}
			if (method == METHOD_POST)
			{
				builder.post(requestBody);
			}
			else if (method == METHOD_PUT)
			{
				builder.put(requestBody);
			}
			Logger.i(TAG, "sending request method=", method, " url=", url);
			// Synchronous call: the thread that called execute waits here for the response.
			Response response = client.newCall(builder.build()).execute();
			try
			{
				ResponseBody body = response.body();
				result.setResponseCode(response.code());
				result.setTargetUri(response.request().url().toString());
				result.setHeaderFields(response.headers().toMultimap());
				// The whole body is read into a String before the finally block closes the
				// response.
				result.setResponseBody(body == null ? null : body.string());
			}
			finally
			{
				// Closing returns the connection even when reading the body throws; that exception
				// then reaches the catch below, which replaces the code already set.
				response.close();
			}
			Logger.i(TAG, "HTTP status code=", result.getResponseCode(), " url=", url);
			if (logResponseData)
			{
				// Turn off logResponseData to keep bodies out of the debug log.
				Logger.d(TAG, "response data: ", result.getResponseBody());
			}
		}
		catch (Exception e)
		{
			// Any exception, including an invalid URL rejected by Request.Builder, becomes a
			// response rather than propagating; a socket timeout is told apart from other failures
			// by its code.
			result.setResponseCode(e instanceof SocketTimeoutException ? HttpResponse.ERROR_TIMEOUT : HttpResponse.ERROR_IO);
			result.setThrowable(e);
			Logger.e(TAG, "request failed: url=", url, " error=", e.toString());
			if (printStackTrace)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
