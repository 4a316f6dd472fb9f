/*
 * Sends a logout request for a GIS session and always ends by posting a LogoffDoneEvt, whether
 * logout worked or not. On entry, onEnter reads the logout payload. If there is no payload or no
 * logout URL, it finishes at once. Otherwise startLogout sends an asynchronous GET. A 200 or 302
 * reply is parsed by handleHttpResponse into a GisMessage for handleGisMessage, and every other
 * status or transport error finishes directly. Each outcome calls postLogoffDone, which attaches
 * the accumulated trace to the event.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.gis.payload.GisLogoutPayload;
import com.sollevel.auth.gis.parser.GisMessage;
import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.StringUtils;

public class GisLogoutState extends GisState
{
	public GisLogoutState(StateMachine sm)
	{
		super("LoggingOutState", sm);
	}
	
	// post logoff done
	void postLogoffDone()
	{
		// The state's accumulator goes with the event, so the logout URL, GIS message and error
		// traces gathered along the way reach whoever handles the event.
		LogoffDoneEvt evt = new LogoffDoneEvt();
		evt.setAccumulator(accumulator);
		super.postEvent(evt);
	}
	
	void handleGisMessage(GisMessage message)
	{
		super.addLeafAccumulator(new LeafAccumulator("GISMessage", message.toString())); 		
		Logger.i(label, String.format("received: %s", message.toString()));
		
		// Only GIS response code 150 counts as success. Any other code is logged as a failure but
		// still posts the same done event, so the state machine goes on to cleanup either way.
		int responseCode = message.getResponseCode();
		switch (responseCode) {
		case 150:
			Logger.i(label, "Logout success");
			postLogoffDone();			
			break;
		default:
			Logger.i(label, String.format("got GIS response code: %d", responseCode));
			Logger.logDiagInfoEx(label, String.format("GIS logout failed. unkown error %d", responseCode));
			// error during logout. just continue to cleanup
			postLogoffDone();
			break;			
		}
	}	
	
	void handleHttpResponse(HttpResponse response)
	{
		// parse HTTP response
		String fullBody = response.getResponseBody();
		Logger.logDiagInfo(label, "AP/Gateway response: ", fullBody, "\n");
		GisParser parser = new GisParser(label);
		GisMessage info = parser.getGISInfo(fullBody);
		
		// The parser returns null when the body holds no GIS reply; that is treated as a finished
		// logout rather than a retry.
		if (info == null) {
			Logger.i(label, "Protocol error. GIS logout tags not found");
			postLogoffDone();
			return;
		}
		
		handleGisMessage(info);
	}
	
	void startLogout(String logoutURL, String[] tlsProtocols)
	{
		if (StringUtils.isNullOrEmpty(logoutURL)) {
			Logger.e(label, "No GIS logout URL, sending GIS LogOff Success");
			postLogoffDone();
			return;
		}
		
		super.addLeafAccumulator(new LeafAccumulator("LogoutURL", logoutURL)); 
		
		// The same value is used for both the connect and the read timeout, which bounds how long
		// logout can hold up cleanup.
		int timeOut = 4000;
		HttpClient httpClient = new HttpClientFactory().getApacheInstance(AmIOnConstants.HTTP_CLIENT_CONTEXT, tlsProtocols);
		httpClient.setConnectTimeout(timeOut);
		httpClient.setReadTimeout(timeOut);
		httpClient.sendHttpRequest(logoutURL, HttpClient.METHOD_GET, null,
			new HttpCallback() {
				@Override
				public void onSuccess(HttpResponse response) {
					int responseCode = response.getResponseCode();
					Logger.i(label, "HTTP code returned(logoff state): ", responseCode);
					// Only 200 and 302 bodies are parsed for a GIS reply. Any other status records
					// its code and body as an error trace, then finishes.
					switch (responseCode) {
					case 200:
					case 302:
						handleHttpResponse(response);
						break;
					default:
						Logger.e(label, String.format("GIS logout failure: HTTP code = %d", responseCode));
						addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody()); 
						postLogoffDone();
						break;
					}
				}
	
				@Override
				public void onError(HttpResponse result) {
					Logger.e(label, String.format("Http error. Code = %d", result.getResponseCode()));
					addErrorTrace(String.valueOf(result.getResponseCode()), result.getThrowable().getMessage());
					postLogoffDone();
				}
			});
	}
	
	@Override
	public void onEnter()
	{
		GisLogoutPayload payload = (GisLogoutPayload) super.getPayload();
		if (payload == null) {
			Logger.e(label, "logout payload is null, posting logut success");
			postLogoffDone();
		} else {
			startLogout(payload.getLogoutUrl(), payload.getTLSProtocols());			
		}
	}
}
