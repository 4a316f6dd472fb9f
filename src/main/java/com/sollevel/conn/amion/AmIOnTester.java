/*
 * Probes whether a network gives real internet access by sending one HTTP GET to an am-I-on URL
 * and classifying the reply. testConnection picks the URL. It either rotates through the
 * configured entries or falls back to a single configured URL. sendRequest then enqueues the call
 * on an OkHttp client bound to the transport network. TestCallback runs later on an OkHttp thread,
 * writes the shared result field and passes it to the listener set by registerCallback, together
 * with the test id carried in the request tag. A non-UNKNOWN overrideResult replaces every
 * measured outcome.
 */
package com.sollevel.conn.amion;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;
import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.sollevel.conn.ConnectionManager2;
import com.sollevel.config.ConfigManager;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.util.Logger;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

public class AmIOnTester
{
	public interface AmIOnListener
	{
		/**
		 * Receives the classified status together with the id passed to testConnection, so a
		 * caller can match each reply to the test it started.
		 */
		public void onTestAmIOnCallback(AmIOnStatus amIOnStatus, int currentAmIOnTestId);
	}
	
	public enum AmIOnStatus
	{
		UNKNOWN,
		CONNECTED,
		DISCONNECTED, 
		WALLED_GARDEN
	}; 

	/**
	 * Null until registerCallback is called, and null again after unregistercallback; results that
	 * arrive while it is null are dropped by notifyCallback.
	 */
	private AmIOnListener mamIOnListener;
	/**
	 * Entry chosen by the latest testConnection call; onResponse reads its expected response text
	 * while defaultAmIOn is true.
	 */
	private AmIOnEntry currentAmIonEntry; // current am I on entry
	/**
	 * Grows by one on each call that uses the configured list, so successive tests cycle through
	 * its entries.
	 */
	private int nextAmIOnEntryIndex = 0; // next am I on entry index
	private long startTime = 0;
	/**
	 * Written by the callback just before notifyCallback reads it and hands it to the listener.
	 */
	private AmIOnStatus result = AmIOnStatus.UNKNOWN;
	/**
	 * When it holds anything but UNKNOWN, both callbacks report this value instead of the measured
	 * one.
	 */
	private AmIOnStatus overrideResult = AmIOnStatus.UNKNOWN;
	/**
	 * True while the expected body text comes from the selected entry. testConnection sets it
	 * false when the configured list is empty, and onResponse then checks against AmIOnResponses
	 * instead.
	 */
	private boolean defaultAmIOn = true;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void sendRequest(Context context, String url, String userAgent, int currentAmIOnTestId) 
	{
        // Generating GET request to the URL, with corresponding User Agent
		Request request = new Request.Builder().tag(currentAmIOnTestId)
				                         .addHeader("User-Agent", userAgent)
				                         .url(url)
				                         .get()
				                         .build();
		
		// The client is bound to the transport network when one is available, with 20 second timeouts and no redirects
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance(context);
        // A null network leaves factory null, and that null is passed as is to the client builder.
        Network network = connectionManager.getTransportNetwork();
        SocketFactory factory = null;
        if (network != null) {
            factory = network.getSocketFactory();
        }
        HttpClientFactory httpClientFactory = HttpClientFactory.getInstance();
		    OkHttpClient client = httpClientFactory.getUnsafeOkHttpClientBuilder(url, factory,  null)
				  .connectTimeout(20, TimeUnit.SECONDS)
				  .readTimeout(20, TimeUnit.SECONDS)
				  .followRedirects(false)
				  .build();
		
		// Callback is scheduled for asynchronous execution
        Call mCall = client.newCall(request);
        // enqueue returns at once; the outcome arrives later through onFailure or onResponse on an
        // OkHttp worker thread.
        mCall.enqueue(new TestCallback());
		
	}

	// Private class for asynchronous callback execution, maps the HTTP result to the AmIOnStatus enum
	private class TestCallback implements Callback {

		// Sends the result back to the registered listener
		private void notifyCallback(int currentAmIOnTestId) 
		{
			if (mamIOnListener != null)
				mamIOnListener.onTestAmIOnCallback(result, currentAmIOnTestId);
		}

		@Override
		public void onFailure(Call call, IOException e)
		{
			// An I/O failure, such as hitting the 20 second connect or read timeout, is reported
			// as DISCONNECTED unless an override is active.
			if (overrideResult != AmIOnStatus.UNKNOWN)
			{
				Logger.w("SMC.TestAmIOn", "TEST_MODE: override with " + overrideResult);
				result = overrideResult;              // overrideResult has non-default value which will override the amion result received
			}
			else 
				result = AmIOnStatus.DISCONNECTED;
			
			notifyCallback((Integer) call.request().tag());
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException
		{
			int id = (Integer) response.request().tag();
			int statusCode = response.code();
			String body = null;
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				// string() reads the whole body into memory and closes it, so the body cannot be
				// read a second time.
				body = responseBody.string();
			}
			if (overrideResult != AmIOnStatus.UNKNOWN)
			{
				Logger.w("SMC.TestAmIOn", "TEST_MODE: override with " + overrideResult);
				result = overrideResult;              // overrideResult has non-default value which will override the amion result received
			}
			else
			{
				// CONNECTED if the response body contains the expected am-I-on response,
				// WALLED_GARDEN otherwise
				if (statusCode == 200) 
				{	
					String amIOnResponse = defaultAmIOn ? currentAmIonEntry.getResponse()
								            		    : AmIOnResponses.getAmIOnResponse();
                    // A 200 whose body is missing or lacks the expected text means something other
                    // than the real server answered.
                    if (body == null || !body.contains(amIOnResponse))
						      result = AmIOnStatus.WALLED_GARDEN;
					else
						result = AmIOnStatus.CONNECTED;
				} 
				
				else if (statusCode > 0)
					result = AmIOnStatus.WALLED_GARDEN; // any other status code is treated as a walled garden
				else
					result = AmIOnStatus.DISCONNECTED;
			}
            // Runs for every outcome, including the override path.
            notifyCallback(id);
		}
		

	}
	
	public void registerCallback(AmIOnListener callback) 
	{
		this.mamIOnListener = callback;
	}

	/**
	 * amIOnId is passed through unchanged to the listener; nothing here checks that it is unique.
	 */
	public void testConnection(Context context, int amIOnId) 
	{
		startTime = System.currentTimeMillis();
		// Get a list of URLs that we can hit for the AmIOn test 
		ArrayList<AmIOnEntry> amIonList = ConfigManager.getInstance(context).getAmIOnList();
		String amIOnUrl;
		
        // the configured am-I-on entries are used in rotation; when the list is empty,
        // the default am-I-on URL from the configuration is used
		if (amIonList.size() > 0) 
		{
			// With three entries, successive calls use indexes 0, 1, 2, 0 and so on. The counter's
			// current value is taken modulo the list size, then incremented.
			currentAmIonEntry = amIonList.get(nextAmIOnEntryIndex++ % amIonList.size());
			amIOnUrl = currentAmIonEntry.getUrl();
			sendRequest(context, amIOnUrl, AmIOnConstants.USER_AGENT, amIOnId);
		} 
		else 
		{	
			defaultAmIOn = false;
			amIOnUrl = ConfigManager.getInstance(context).getAmIOnUrl();
			sendRequest(context, amIOnUrl, AmIOnConstants.USER_AGENT, amIOnId);
		}
	}
	
	// Used to unregister the listener
	public void unregistercallback() 
	{
		this.mamIOnListener = null;
	}
	
}
