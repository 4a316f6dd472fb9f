/*
 * Hands out OkHttp builders derived from one static client, so each caller can set its own
 * timeouts, socket factory and TLS versions while connections and threads stay shared. Access goes
 * through a singleton made on first use. The Apache-named methods build
 * com.sollevel.http.HttpClient objects instead of OkHttp clients.
 */
package com.sollevel.net.http;

import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;

import java.util.Arrays;

import javax.net.SocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Creates the SDK's HTTP clients. All of them share one OkHttp connection pool and dispatcher.
 */
public class HttpClientFactory
{
	private static final String TAG = "SMC.HttpClientFactory";

	private static final OkHttpClient sharedClient = new OkHttpClient();
	private static HttpClientFactory instance;

	public static synchronized HttpClientFactory getInstance()
	{
		if (instance == null)
		{
			instance = new HttpClientFactory();
		}
		return instance;
	}

	/**
	 * Returns a builder for an OkHttp client; callers set timeouts and redirects on it. Certificates
	 * and host names are checked as usual: nothing in the callers needs them skipped, despite the
	 * name.
	 *
	 * @param url the URL the client is built for; only logged
	 * @param socketFactory the transport network's socket factory, or null for the default network
	 * @param tlsProtocols the TLS versions to allow (e.g. "TLSv1.2"), or null for OkHttp's default
	 */
	public OkHttpClient.Builder getUnsafeOkHttpClientBuilder(String url, SocketFactory socketFactory, String[] tlsProtocols)
	{
		Logger.d(TAG, "building http client for ", url);
		// newBuilder copies the shared client's settings and keeps its connection pool and
		// dispatcher, so changes on the builder never alter sharedClient.
		OkHttpClient.Builder builder = sharedClient.newBuilder();
		if (socketFactory != null)
		{
			builder.socketFactory(socketFactory);
		}
		if (tlsProtocols != null && tlsProtocols.length > 0)
		{
			// Starting from MODERN_TLS keeps its cipher suites and only narrows the protocol
			// versions. An empty array is treated like null and leaves OkHttp's default specs.
			ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(tlsProtocols)
					.build();
			// CLEARTEXT is listed too, so plain http URLs still work once the spec list is
			// replaced.
			builder.connectionSpecs(Arrays.asList(tls, ConnectionSpec.CLEARTEXT));
		}
		return builder;
	}

	/**
	 * @param clientId the client identifier, sent as the User-Agent when not empty
	 */
	public HttpClient getApacheInstance(String clientId)
	{
		return getApacheInstance(clientId, null);
	}

	/**
	 * @param clientId the client identifier, sent as the User-Agent when not empty
	 * @param tlsProtocols the TLS versions to allow, or null for the default
	 */
	public HttpClient getApacheInstance(String clientId, String[] tlsProtocols)
	{
		// A new client is made on every call, and its first argument is always null here.
		return new HttpClient(null, clientId, tlsProtocols);
	}
}
