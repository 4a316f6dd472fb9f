/*
 * Asks an in-flight portal whether the device may use its service, with one blocking GET of the
 * status URL. The request goes through the transport network's socket factory when there is one,
 * with 20-second connect and read timeouts. The status code and body decide which callback method
 * runs. A parsed JSON body is kept in flightInformation for logFlightInformation to print later.
 * Set the callback before checkInFlightServiceStatus to hear the outcome; without one the check
 * still runs and still stores the flight information.
 */
package com.sollevel.conn.util;

import android.content.Context;
import android.net.Network;

import com.sollevel.conn.ConnectionManager2;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The service check of an FLT1 (in-flight) portal: a GET of the policy's "serviceStatus" URL over
 * the Wi-Fi network (its "authCheck" URL is the login's, see FLT1Authenticator). A 200 answer with
 * a JSON status document means the service may be used; any other answer, or none, keeps the
 * device in the portal; a 200 answer that is not JSON is a parse exception.
 */
class FLT1InflightService implements InflightService
{
	/** Name of the service status URL in the SSID's in-flight URL map */
	static final String SERVICE_STATUS_URL = "serviceStatus";

	private static final String TAG = "OM.FLT1InflightService";
	private static final int TIMEOUT_SECONDS = 20;

	private final String statusUrl;
	private final Context context;
	private ServiceStatusCallback callback;
	private JSONObject flightInformation;

	FLT1InflightService(String statusUrl, Context context)
	{
		this.statusUrl = statusUrl;
		this.context = context;
	}

	@Override
	public void setServiceStatusCallback(ServiceStatusCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void checkInFlightServiceStatus()
	{
		Network network = ConnectionManager2.getInstance(context).getTransportNetwork();
		// A missing transport network gives a null socket factory, which is passed to the builder
		// as is.
		SocketFactory socketFactory = (network == null) ? null : network.getSocketFactory();
		OkHttpClient client = HttpClientFactory.getInstance().getUnsafeOkHttpClientBuilder(statusUrl, socketFactory, null)
				.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
		Request request = new Request.Builder().url(statusUrl).get().build();

		// -1 means no answer: it stays -1 when execute throws, so an IOException ends in
		// notifyStatus(false) below rather than a parse exception.
		int responseCode = -1;
		String body = null;
		try (Response response = client.newCall(request).execute())
		{
			responseCode = response.code();
			ResponseBody responseBody = response.body();
			// The body is read inside try-with-resources because closing the response closes its
			// body, so reading it after the block would fail.
			body = (responseBody == null) ? null : responseBody.string();
		}
		catch (IOException e)
		{
			Logger.e(TAG, "service check failed: ", e.getMessage());
		}

		Logger.i(TAG, "service check ", statusUrl, " returned ", responseCode);
		if (responseCode != 200)
		{
			notifyStatus(false);
			return;
		}
		try
		{
			// A null body becomes the empty string, which JSONObject rejects, so a 200 answer
			// without a body is reported as a parse exception. Whenever parsing fails or the code
			// is not 200, flightInformation keeps the previous check's value.
			flightInformation = new JSONObject(body == null ? "" : body);
		}
		catch (JSONException e)
		{
			Logger.e(TAG, "service status is not JSON: ", e.getMessage());
			if (callback != null)
			{
				callback.onParseException();
			}
			return;
		}
		notifyStatus(true);
	}

	private void notifyStatus(boolean result)
	{
		if (callback != null)
		{
			callback.onServiceStatus(result);
		}
	}

	@Override
	public void logFlightInformation()
	{
		Logger.i(TAG, "flight information: ", (flightInformation == null) ? "none" : flightInformation.toString());
	}
}
