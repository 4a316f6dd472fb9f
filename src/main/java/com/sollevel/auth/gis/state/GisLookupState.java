/*
 * Finds the GIS login endpoint by following an HTTP chain from a start URL. onEnter resets the
 * per-entry counters and calls startLookup, which either processes a response already held in the
 * payload or fetches the start URL through continueLookup. Each 200 or 302 reply goes to
 * processHttpResponse. If GIS tags are found, processGISInfo either posts an AuthenticateEvt,
 * follows a proxy's next URL, or fails. If no tags are found, handleNoGisTags checks for an
 * already-online page, a meta refresh URL or a 302 Location, and follows it while redirectCount
 * stays at 6 or below. Every failure goes through notifyLookupFailure, which records the result
 * and posts a LookupFailedEvt.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.gis.payload.GisLookupPayload;
import com.sollevel.auth.gis.parser.GisMessage;
import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.AuthenticateEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.config.ConfigManager;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.StringUtils;

public class GisLookupState extends GisState
{
    /**
     * Reset to 0 in onEnter and raised by 302 responses and meta refresh hops; proxy hops do not
     * count toward the limit.
     */
    protected int redirectCount;
    /**
     * The URL the lookup started from. It is set in onEnter and startLookup but not changed by
     * redirects, and it is passed as the first argument of AuthenticateEvt.
     */
    String currentUrl;
    /**
     * The URL most recently handed to continueLookup. A proxy reply with an empty next URL
     * requests this one again.
     */
    String lastUrl;
    /**
     * Taken from the payload in startLookup and reused for every HTTP client built here and for
     * the AuthenticateEvt.
     */
    private String[] tlsProtocols;

    public GisLookupState(StateMachine sm)
    {
        this("LookupState", sm);
    }

    public GisLookupState(String name, StateMachine sm)
    {
        super(name, sm);
    }

    /**
     * Records the current hop count and URL in the trace before sending the GET. The reply is
     * handled in the callback below, which feeds processHttpResponse again, so each call can lead
     * to the next hop.
     */
    protected void continueLookup(String url)
    {
        Logger.i(label, String.format("lookup URL: %s", url));
        super.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
        super.addLeafAccumulator(new LeafAccumulator("LookupURL", url));
        
        HttpClientFactory clientFactory = new HttpClientFactory();
        HttpClient httpClient = clientFactory.getApacheInstance(AmIOnConstants.HTTP_CLIENT_CONTEXT, tlsProtocols);
        httpClient.sendHttpRequest(url, HttpClient.METHOD_GET, null, new HttpCallback()
        {
            @Override
            public void onSuccess(HttpResponse response)
            {
                int responseCode = response.getResponseCode();
                switch (responseCode)
                {
                    case 200:
                    case 302:
                        processHttpResponse(response);
                        break;
                    default:
                        Logger.e(label, String.format("GIS failure: HTTP code = %d", responseCode));
                        addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
                        // A negative status such as -1 maps to 19103, and a real status such as
                        // 404 maps to 17001.
                        if (responseCode < 0)
                        {
                            notifyLookupFailure(19103);
                        } else
                            notifyLookupFailure(17001);
                        break;
                }
            }

            @Override
            public void onError(HttpResponse result)
            {
                int responseCode = result.getResponseCode();
                Logger.e(label, String.format("Http error. Code = %d", responseCode));
                addErrorTrace(String.valueOf(responseCode), result.getThrowable().getMessage());
                // Transport errors with code -4 map to 23420, and every other error code maps to
                // 17402.
                switch (responseCode)
                {
                    case -4:
                        notifyLookupFailure(23420);
                        break;
                    default:
                        notifyLookupFailure(17402);
                        break;
                }
            }
        });
        this.lastUrl = url;
    }

    protected void processProxyResposne(GisMessage msg)
    {
        if (msg == null)
        {
            Logger.e(label, "null GISMessage object received");
            notifyLookupFailure(17001);
        } else
        {
            // Any delay carried by the proxy message is applied before the next request is sent.
            super.handleDelay(msg.getDelay());
            String next;
            next = msg.getNextURL();
            Logger.logDiagInfoEx(label, "processing next url from proxy: ",
                    StringUtils.isNullOrEmpty(next) ? "empty next url" : next);

            // With no next URL from the proxy, the last requested URL is retried, and the trace
            // below records the URL actually used.
            if (StringUtils.isNullOrEmpty(next))
            {
                next = lastUrl;
            }
            Accumulator acc = new Accumulator("AuthLoginURLTrace");
            acc.addLeafAccumulator(new LeafAccumulator("URL", next));
            super.addAccumulator(acc);
            continueLookup(next);
        }
    }

    protected void handleNoGisTags(HttpResponse response)
    {
        int responseCode = response.getResponseCode();
        String nextURL = null;
        switch (responseCode)
        {
            case 200:
            {
                String fullBody = response.getResponseBody();
                
                // On the paths in this class the payload is not null here, because startLookup
                // returns early when it is null. The already-online check runs only when a
                // non-empty AmIOn response is configured.
                String amIOnResponse = ((GisLookupPayload)super.getPayload()).getAmIOnresponse();
                if (!StringUtils.isNullOrEmpty(amIOnResponse)&&
						fullBody.contains(amIOnResponse)) {
					// body contains the AmIOn response, so the user is already online
					Logger.logDiagInfoEx(label, "GIS already logged in");					
					// Ends the lookup at once with code 14407, and no further request is sent.
					AuthSuccessEvt evt = new AuthSuccessEvt(null, 14407, null);
					evt.setAccumulator(accumulator);
					super.postEvent(evt);
					return;			
                }

                GisParser parser = new GisParser(label);
                nextURL = parser.getMetarefreshURL(fullBody);
                if (StringUtils.isNullOrEmpty(nextURL))
                {
                    Logger.logDiagInfoEx(label, "Error: location not GIS capable");
                    notifyLookupFailure(17103);
                    return;
                }
                // The meta refresh URL is checked before counting, so a missing URL fails with
                // 17103 without using up a hop. The pre-increment means that after 6 hops the
                // seventh raises the count to 7 and fails with 17502.
                if (++redirectCount > 6)
                {
                    Logger.logDiagInfoEx(label, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(17502);
                    return;
                }
                Logger.i(label, "got metarefresh URL: " + nextURL);
            }
            break;
            case 302:
                // Here the hop is counted before the Location header is read, so a 302 without a
                // Location still raises the count before failing with 17302.
                if (++redirectCount > 6)
                {
                    Logger.logDiagInfoEx(label, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(17502);
                    return;
                }
                GisParser parser = new GisParser(label);
                nextURL = parser.getRedirectURL(response);
                if (StringUtils.isNullOrEmpty(nextURL))
                {
                    Logger.logDiagInfoEx(label, "Error: 302 Location header not found");
                    notifyLookupFailure(17302);
                    return;
                }
                Logger.i(label, "got redirect URL: " + nextURL);
                break;
            // continueLookup passes only 200 and 302 here, so this branch is reached by a
            // pre-fetched payload response or another caller with a different status.
            default:

                Logger.logDiagInfoEx(label, String.format("unhandled Http status code: %d", responseCode));
                super.addErrorTrace(String.valueOf(responseCode), response.getResponseBody());
                notifyLookupFailure(17402);
                return;
        }

        // continue to lookup using next URL
        continueLookup(nextURL);
    }

    protected void processGISInfo(GisMessage msg)
    {
        super.addLeafAccumulator(new LeafAccumulator("GISMessage", msg.toString()));

        int messageType = msg.getMessageType();
        int responseCode = msg.getResponseCode();
        Logger.i(label, String.format("message type:", messageType, "responseCode:", responseCode));

        // Message type 100 handles the initial redirect and type 110 handles proxy detection. Any
        // other pairing of type and response code ends in a failure code.
        switch (messageType)
        {
            case 100:
                switch (responseCode)
                {
                    case 105:
                        Logger.logDiagInfoEx(label,
                                String.format("message type: INITIAL_REDIRECT, response code: %d", responseCode));
                        notifyLookupFailure(17105);
                        break;
                    // Response code 0 is the only case that leads to login. It records the login
                    // URL and location in the trace, then hands currentUrl, the login and abort
                    // URLs, the TLS protocols and the payload's insecure-login flag to the
                    // authenticate step.
                    case 0:
                        super.addLeafAccumulator(new LeafAccumulator("loginUrl", msg.getLoginURL()));
                        super.addLeafAccumulator(new LeafAccumulator("locationId", msg.getAccessLocation()));
                        super.addLeafAccumulator(new LeafAccumulator("locationDescription", msg.getLocationName()));

                        // send authenticate event; there is no more processing for the initial_redirect msg
                        GisLookupPayload lookupPayload = (GisLookupPayload) getPayload();
                        AuthenticateEvt authEvt = new AuthenticateEvt(currentUrl,
                        		msg.getLoginURL(), msg.getAbortLoginURL(), tlsProtocols,
                        		lookupPayload.getAllowedInSecureLogin());
                        authEvt.setAccumulator(super.accumulator);
                        super.postEvent(authEvt);
                        break;
                    case 255:
                        Logger.logDiagInfoEx(label,
                                String.format("message type: INITIAL_REDIRECT, response code: %d", responseCode));
                        notifyLookupFailure(17255);
                        break;
                    default:
                        Logger.logDiagInfoEx(label, String.format("unhandled GIS response code during INITIAL_REDIRECT: %d",
                                responseCode));
                        notifyLookupFailure(17001);
                        break;
                }
                break;
            case 110:
                switch (responseCode)
                {
                    case 200:
                        Logger.logDiagInfoEx(label,
                                String.format("message type: PROXY_DETECTED, response code: %d", responseCode));
                        // A proxy reply with code 200 keeps the lookup going through
                        // processProxyResposne without raising redirectCount.
                        processProxyResposne(msg);
                        break;
                    case 255:
                        Logger.logDiagInfoEx(label,
                                String.format("message type: PROXY_DETECTED, response code: %d", responseCode));
                        notifyLookupFailure(17255);
                        break;
                    default:
                        Logger.logDiagInfoEx(label, String.format(
                                "unhandled GIS response code for message PROXY_DETECTED: %d", responseCode));
                        notifyLookupFailure(17001);
                        break;
                }
                break;
            default:
                Logger.logDiagInfoEx(label, String.format("unhandled message type: ", messageType));
                notifyLookupFailure(17001);
                break;
        }
    }

    protected void processHttpResponse(HttpResponse response)
    {
        // parse HTTP response
        String fullBody = response.getResponseBody();
        Logger.logDiagInfo(label, "AP/Gateway response: ", fullBody, "\n");
        GisParser parser = new GisParser(label);
        GisMessage info = parser.getGISInfo(fullBody);

        // if GIS tag cannot be found, look for refresh URL
        // or post GIS NotGisCapable
        if (info == null)
        {
            // send a trace
            Accumulator accumulator = new Accumulator("AuthDiscovery");
            // The URL and raw body are traced before deciding how to continue, so the trace shows
            // each page that lacked GIS tags.
            accumulator.addLeafAccumulator(new LeafAccumulator("URL", response.getURL()));
            accumulator.addLeafAccumulator(new LeafAccumulator("Response", fullBody));
            addAccumulator(accumulator);

            handleNoGisTags(response);
            return;
        } else
        {
            Logger.i(label, String.format("Parsed info: %s", info.toString()));
            processGISInfo(info);
        }
    }

    protected void startLookup(GisLookupPayload payload)
    {
        // Without a payload there is neither a start URL nor a pre-fetched response, so the lookup
        // fails with 17001 at once.
        if (payload == null) {
            Logger.e(label, "No sniff URL configured");
            notifyLookupFailure(17001);        	
            return;
        }
        
        HttpResponse resp = payload.getHttpResonseData();
        tlsProtocols = payload.getTLSProtocols();
        // When the payload already carries a response, it is processed without a new request and
        // its URL becomes currentUrl. Otherwise the payload's start URL is fetched.
        if (resp != null)
        {
            currentUrl = resp.getURL();
            processHttpResponse(resp);
        } else
        {
            currentUrl = payload.getStartUrl();
            continueLookup(currentUrl);
        }
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // These are reset on each entry so an earlier lookup's hop count and last URL do not carry
        // over. The configured URL in currentUrl only remains when the payload is null and the
        // lookup fails.
        redirectCount = 0;
        lastUrl = "";
        currentUrl = ConfigManager.getInstance(appContext).getAmIOnUrl();
        startLookup((GisLookupPayload)getPayload());
    }

    protected void notifyLookupFailure(int errorCode)
    {
        // The failure result is recorded before the event that carries the accumulator is posted.
        addAuthenticationResult(errorCode, "0");

        LookupFailedEvt failEvt = new LookupFailedEvt(errorCode);
        failEvt.setAccumulator(accumulator);
        super.postEvent(failEvt);
    }
}
