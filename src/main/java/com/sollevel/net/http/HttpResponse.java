/*
 * A mutable holder that the HTTP layer fills step by step: it is built with the requested URL,
 * then gets its code, body, headers, final URL or throwable. Callers tell success from failure by
 * the code. Negative values come from the ERROR constants, anything else is an HTTP status, and
 * the code stays 0 until it is set.
 */
package com.sollevel.net.http;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The result of one HTTP request: status code, body and headers, or, when the request failed
 * before a response arrived, a negative code and the throwable.
 */
public class HttpResponse
{
	/** Code of a request that failed without a response, for any cause but a timeout. */
	public static final int ERROR_IO = -1;
	/** Code of a request that timed out while connecting or reading. */
	public static final int ERROR_TIMEOUT = -4;

	private final String url;
	private String targetUri;
	private int responseCode;
	private String responseBody;
	/**
	 * Starts as an empty map so getHeaderField works on a response that never got headers, such as
	 * a failed request.
	 */
	private Map<String, List<String>> headerFields = Collections.emptyMap();
	private Throwable throwable;

	/**
	 * @param url the URL that was requested
	 */
	public HttpResponse(String url)
	{
		this.url = url;
		// The target starts equal to the requested URL and changes only through setTargetUri.
		this.targetUri = url;
	}

	public String getURL()
	{
		return url;
	}

	/**
	 * @return the URL the response finally came from, after any HTTP redirects followed by the
	 * client; the requested URL otherwise
	 */
	public String getTargetUri()
	{
		return targetUri;
	}

	public void setTargetUri(String targetUri)
	{
		this.targetUri = targetUri;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseBody()
	{
		return responseBody;
	}

	public void setResponseBody(String responseBody)
	{
		this.responseBody = responseBody;
	}

	public void setHeaderFields(Map<String, List<String>> headerFields)
	{
		// Stored as given. It must not be null, because getHeaderField iterates it.
		this.headerFields = headerFields;
	}

	/**
	 * @return the first value of the named header, the name compared without case, or null
	 */
	public String getHeaderField(String name)
	{
		// A linear scan is used instead of get because the name is compared without case. An entry
		// with an empty value list is skipped and the search goes on. A null key never matches,
		// since equalsIgnoreCase(null) is false.
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
		{
			if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty())
			{
				return entry.getValue().get(0);
			}
		}
		return null;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}

	public void setThrowable(Throwable throwable)
	{
		this.throwable = throwable;
	}

	@Override
	public String toString()
	{
		return "HttpResponse [url=" + url + ", code=" + responseCode + ", body=" + responseBody + "]";
	}
}
