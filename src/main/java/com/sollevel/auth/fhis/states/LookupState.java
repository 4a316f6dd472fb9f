/*
 * Finds the captive portal page and starts the matching login. On entry it reads the lookup URL,
 * FHIS data and accumulator from the machine and sends a GET; each reply is handled in
 * continueLookup's callback, where a 302 or a 200 page with a meta refresh tag moves lastUrl,
 * resolved against the current URL, and requests again. A 200 page without a refresh tag is
 * recorded, and processLandingPage picks a path: an "http" action posts AuthenticateEvt, while a
 * "js" action or no match opens FHISWebViewActivity. The state then waits for web view events on
 * the EventBus, where status events post TestAmIOnReqEvt and request/response events fill an
 * actions queue. Failures record a result and post LookupFailedEvt.
 */
package com.sollevel.auth.fhis.states;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.fhis.FHISWebViewActivity;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payload.LookupPayload;
import com.sollevel.auth.fhis.util.FhisNetUtils;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.subscriber.EventSubscriber;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.StringUtils;

import org.apache.http.HttpStatus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * LookupState
 *
 * Probes the lookup URL, follows redirects to the captive landing page and
 * starts the matching FHIS login.
 */
public class LookupState extends FhisBaseState
{
    /**
     * Context used to start the web view activity; because it may not be an Activity,
     * launchWebView sets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context2;
    /**
     * Both listeners are created once, so the same instances that onEnter subscribes can be
     * unsubscribed in onExit and onTimeout.
     */
    private StatusListener statusListener;
    private ReqRespListener reqRespListener;
    private FhisData fhisData;
    /**
     * lookupAccumulator is the machine's FHIS accumulator, fetched on each entry; actionsQueue is
     * a child made lazily on the first request/response event and reset to null on entry.
     */
    private Accumulator lookupAccumulator, actionsQueue;
    private int actionsQueueIndex;
    /**
     * With the index starting at 1, the queue keys run fhisActionsQueueIndex1,
     * fhisActionsQueueIndex2 and so on.
     */
    private String actionsQueueKeyPrefix = "fhisActionsQueueIndex";
    /**
     * Set in onEnter from whether the machine has FHIS data; processLandingPage uses it to choose
     * between regex matching and submitting the first form.
     */
    private boolean hasFhisData = false;

    /**
     * Counts 302 redirects and meta refresh hops against the limit.
     */
    private int redirectCount; // this is a per-lookup counter
    /**
     * Copied from the payload in startLookup and stored as leaves; the SSID is also handed to the
     * web view.
     */
    private String ssid = null;
    private String bssid = null;
    /**
     * Starts as the lookup URL and is replaced by every followed redirect; it is the base for
     * resolving relative targets and the start URL given to the web view.
     */
    private String lastUrl;

    public LookupState(Context context, StateMachine machine)
    {
        super("OM.FHISLookupState", machine);
        context2 = context;
        statusListener = new StatusListener();
        reqRespListener = new ReqRespListener();
    }

    private String extractBody(HttpResponse response)
    {
        if (response != null) {
            return response.getResponseBody();
        }

        return null;
    }

    /**
     * Receives the web view's final status and turns its error code into a connectivity test
     * request.
     */
    private class StatusListener extends EventSubscriber<OMFhisWebViewStatusEvent> {

        @Override
        public void onEvent(OMFhisWebViewStatusEvent fhisWebViewStatusEvent)
        {
            Logger.i(label, "receive OMFhisWebViewStatusEvent");
            int errorCode = fhisWebViewStatusEvent.getErrorCode();

            requestTestAmIOn(errorCode);

        }
    }

    /**
     * Logs each request/response pair the web view reports; the first pair in a lookup creates the
     * queue and attaches it to the lookup accumulator before the entry is added.
     */
    private class ReqRespListener extends EventSubscriber<OMFhisWebViewReqRespEvent> {

        @Override
        public void onEvent(OMFhisWebViewReqRespEvent fhisWebViewReqRespEvent)
        {
            Logger.i(label, "receive OMFhisWebViewReqRespEvent");
            String reqRespPair = fhisWebViewReqRespEvent.getReqResp();
            if ( actionsQueue == null ) {
                actionsQueue = new Accumulator("fhisActionsQueue");
                actionsQueueIndex = 1;
                lookupAccumulator.addAccumulator(actionsQueue);
            }
            addActionsQueueEntry(reqRespPair);
        }
    }

    /**
     * The result is recorded with status "0" before the event is posted, so the accumulator sent
     * with the event already holds the failure code.
     */
    private void failLookup(int errorCode)
    {
        addAuthenticationResult(errorCode, "0");

        LookupFailedEvt evt = new LookupFailedEvt(errorCode);
        evt.setAccumulator(lookupAccumulator);
        super.postEvent(evt);
    }

    /**
     * startLookup records the SSID and BSSID of the payload and starts
     * probing the lookup URL.
     */
    private void startLookup(LookupPayload payload)
    {
        // A null payload fails with 17001 and sends no request.
        if (payload == null) {
            Logger.e(label, "No sniff URL configured");
            failLookup(17001);
        } else {
            ssid = payload.getmSsid();
            bssid = payload.getmBssid();
            Logger.i(label, "startLookup: ssid = ", ssid, " , bssid = ", bssid);
            lookupAccumulator.addLeafAccumulator(new LeafAccumulator("ssid", ssid));
            lookupAccumulator.addLeafAccumulator(new LeafAccumulator("bssid", bssid));
            // lastUrl was set to the lookup URL in onEnter just before this call.
            continueLookup(lastUrl);
        }
    }

    /**
     * For firstForm the bundle holds only the URL, SSID, flag and error code; otherwise it adds
     * the matched regex, the action id and the FHIS data, which putSerializable requires to be
     * Serializable. CLEAR_TOP closes activities above an existing instance in the task.
     */
    private void launchWebView(boolean firstForm, String regex, String actionId, int errorCode) {

        Logger.d(label,"launch FHISWebViewActivity");

        Intent intent = new Intent(context2, FHISWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("lastUrl", lastUrl);
        bundle.putString("ssid", ssid);
        bundle.putBoolean("submitFirstForm", firstForm);
        bundle.putInt("errorCode", errorCode);
        if (!firstForm) {
            bundle.putString("regex", regex);
            bundle.putString("regexActionId", actionId);
            bundle.putSerializable("jsFhisData", fhisData);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context2.startActivity(intent);
    }

    private void requestTestAmIOn(int errorCode) {
        TestAmIOnReqEvt evt = new TestAmIOnReqEvt(errorCode);
        evt.setAccumulator(lookupAccumulator);
        super.postEvent(evt);
    }

    // returns whether the lookup may go on with the redirect URL
    private boolean followRedirect(HttpResponse response) {

        // Pre-increment: the first hop makes the count 1, and the seventh makes it 7 and fails
        // with 17502, so at most six hops are followed per lookup, shared with meta refresh hops.
        if ((++redirectCount) > 6) {
            Logger.i(label, "FHIS failure, redirect count exceeded!!!");
            failLookup(17502);
            return false;
        }
        FhisNetUtils fhisNetUtils = new FhisNetUtils();
        // A null or empty result fails with 17302 and ends the lookup.
        String newUrl = fhisNetUtils.getHeaderORMetaRefreshURL(response);
        if (StringUtils.isNullOrEmpty(newUrl)) {
            Logger.i(label, "Error: 302 Location header not found");
            failLookup(17302);
            return false;
        }
        Logger.i(label, "Found redirect URL:", newUrl);
        // A relative target such as "login" resolves against the previous URL's directory; if
        // resolution fails, getAbsoluteUrl returns null and lastUrl becomes null.
        lastUrl = getAbsoluteUrl(newUrl);
        return true;
    }

    /**
     * Called once from startLookup and again from its own callback for every hop, each time with a
     * new client and a new asynchronous request.
     */
    private void continueLookup(String url) {
        Logger.i(label, "continueLookup url = ", url);
        HttpClient client = new HttpClientFactory().
                getApacheInstance(AmIOnConstants.HTTP_CLIENT_ID);
        client.sendHttpRequest(url, HttpClient.METHOD_GET, null, new HttpCallback() {
                    @Override
                    public void onError(HttpResponse httpResponse) {
                        int statusCode = httpResponse.getResponseCode();
                        Logger.e(label, "Http error. statusCode=", statusCode);
                        // The error trace detail is the throwable's message rather than a body,
                        // since an error reply carries the failure as a throwable.
                        addErrorTrace(String.valueOf(statusCode),
                                      httpResponse.getThrowable().getMessage() );
                        // Code -4 gets its own result code, 23420; any other request error fails
                        // with 19103.
                        switch (statusCode) {
                        case -4:
                            failLookup(23420);
                            break;
                        default:
                            failLookup(19103);
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse)
                    {
                        final int statusCode = httpResponse.getResponseCode();
                        Logger.d(label, "statusCode=", statusCode);

                        // Only 200 and 302 are handled; 301, 303, 307 and every other status fall
                        // to the default failure branch.
                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                String body = extractBody(httpResponse);
                                if (body != null) {
                                    // A 200 page carrying a meta refresh is followed like a
                                    // redirect. It raises redirectCount too.
                                    String mrUrl = getMetaRefreshUrl(body);
                                    // A refresh tag takes precedence, so a page is followed even
                                    // if it also holds a login form.
                                    if (mrUrl != null) {
                                        if ((++redirectCount) > 6) {
                                            Logger.i(label, "FHIS failure, redirect count exceeded!!!");
                                            failLookup(17502);
                                        } else {
                                            followMetaRefresh(mrUrl);
                                            continueLookup(lastUrl);
                                        }
                                    } else {
                                        Logger.i(label, "captive page url :  ", url );
                                        // probeURL is the URL that returned the page, which after
                                        // redirects is the last hop rather than the lookup URL.
                                        lookupAccumulator.addLeafAccumulator(new LeafAccumulator(
                                                "probeURL", url));
                                        Logger.d(label, "captive page source :  ", body);
                                        lookupAccumulator.addLeafAccumulator(new LeafAccumulator(
                                                "captivePageSource", body));

                                        processLandingPage(body);
                                    }
                                } else {
                                    Logger.e(label, "no captive page source exists");
                                    // A 200 with no body fails with 22002.
                                    failLookup(22002);
                                }
                                break;
                            case HttpStatus.SC_MOVED_TEMPORARILY: {
                                if (followRedirect(httpResponse)) {
                                    continueLookup(lastUrl);
                                }
                                break;
                            }
                            default: {
                                Logger.e(label, "FHIS failure: HTTP code = ", statusCode);
                                addErrorTrace(String.valueOf(httpResponse.getResponseCode()),
                                              httpResponse.getResponseBody() );
                                // Negative codes fail with 19103, the same as a request error; any
                                // other status, for example 404, fails with 17001.
                                if (statusCode < 0) {
                                    failLookup(19103);
                                } else {
                                    failLookup(17001);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * errorCode starts as -1 and is passed to the web view when a js action has a non-empty action
     * id; an empty id passes 22301, no regex match passes 22201 and missing FHIS data passes
     * 22101, and these codes come back through the web view status event.
     */
    private void processLandingPage(String body) {
        Logger.d(label, "get to the landing page, processFhisLogin");
        int errorCode = -1;
        if (hasFhisData) {

            FhisNetUtils.RegexActionMatch fhisActionRegex =
                    new FhisNetUtils().getRegexActionMatch(fhisData, body);
            // A null result means no regex in the FHIS data matched the landing page body.
            if (fhisActionRegex != null) {
                String regex = fhisActionRegex.getRegex();
                String actionId = fhisActionRegex.getActionId();
                lookupAccumulator.addLeafAccumulator(new LeafAccumulator("regexMatch", "" + true));
                lookupAccumulator.addLeafAccumulator(new LeafAccumulator("regex", regex));
                Logger.i(label, regex, "matches regex in fhisdatabase, actionId is ", actionId);

                Logger.i(label, String.format("FHISData : ",fhisData.toString()));

                // The action id is expected to resolve to an action with a type; the type is
                // compared ignoring case.
                FhisAction action = fhisData.getFhisAction(actionId);
                String actionType = action.getActionType();
                if (actionType.equalsIgnoreCase("js"))
                {
                    launchWebView(false, regex, actionId,
                            StringUtils.isNullOrEmpty(actionId) ? 22301 : errorCode);
                }
                else if (actionType.equalsIgnoreCase("http"))
                {
                    AuthenticateEvt evt = new AuthenticateEvt(actionId, fhisData);
                    evt.setAccumulator(lookupAccumulator);
                    super.postEvent(evt);
                }
                else
                {
                    // For an unknown type no event is posted and no web view is launched here.
                    Logger.e(label, String.format("Invalid actionType = %s",actionType));
                }

            } else {
                Logger.i(label, "regex not found, submit the first form");

                launchWebView(true, null, null, 22201);
            }
        } else {
            Logger.i(label, ssid, " does not exist in fhis database, submit the first form");
            launchWebView(true, null, null, 22101);
        }
    }

    /**
     * Uses the current index in the key and then advances it, so entries keep the order of
     * arrival.
     */
    private void addActionsQueueEntry(String name) {
        actionsQueue.addLeafAccumulator(new LeafAccumulator(actionsQueueKeyPrefix + actionsQueueIndex, name));
        ++actionsQueueIndex;
    }

    private void followMetaRefresh(String url) {
        Logger.i(label,"Found MetaRefresh URL:",url);
        lastUrl = getAbsoluteUrl(url);
    }

    /**
     * URI.resolve returns the target unchanged when it is already absolute; any parse error or a
     * null base makes the method log and return null.
     */
    private String getAbsoluteUrl(String possiblyRelativeUrl) {
        try {
            URI baseUri = new URI(lastUrl);
            URI absoluteUri = baseUri.resolve(possiblyRelativeUrl);
            String absoluteUrl = absoluteUri.toString();
            Logger.i(label, "mLastURL: " + absoluteUrl);
            return absoluteUrl;
        }
        catch(URISyntaxException e) {
            Logger.e(label, "URISyntaxException in getAbsoluteUrl:", e.getMessage());
        }
        catch(Exception e) {
            Logger.e(label, "Exception in getAbsoluteUrl:", e.getMessage());
        }
        return null;
    }

    /**
     * Positions found in the lower-cased copy are used to cut the tag from the original body, so
     * tags keep their case; a "<meta" with no later ">" is skipped, and advancing metaStart by one
     * moves the search past each match.
     */
    ArrayList<String> findMetaTags(String body) {
        ArrayList<String> matches = new ArrayList<String>();
        String lowerCaseBody = body.toLowerCase();

        int metaStart = 0;
        int metaEnd = 0;
        while(true) {
            String element;
            metaStart = lowerCaseBody.indexOf("<meta", metaStart);
            if (metaStart == -1) {
                break;
            }
            metaEnd = lowerCaseBody.indexOf(">", metaStart);
            if (metaEnd != -1) {
                element = body.substring(metaStart, metaEnd+1);
                Logger.i(label, "element: " + element);
                matches.add(element);
            }
            metaStart++;
        }
        return matches;
    }

    /**
     * Returns the URL of the first meta tag, in page order, that getUrl accepts; a null body or no
     * such tag gives null.
     */
    public String getMetaRefreshUrl(String body) {

        if (body != null) {
            ArrayList<String> metaTags = findMetaTags(body);
            for (String tag : metaTags) {
                String url = getUrl(tag);
                if (url != null) {
                    return url;
                }
            }
        }

        return null;
    }

    /**
     * The tag must contain http-equiv, refresh and content anywhere, in any case. The URL runs
     * from after "url=" to the next double quote, or to ">" if there is none, and is cut from the
     * original tag; for example, content="0; url=/next" gives "/next".
     */
    public String getUrl(String tag) {
        String tagLower = tag.toLowerCase();

        if (tagLower.contains("http-equiv") &&
                tagLower.contains("refresh") &&
                tagLower.contains("content")) {
            String urlPhrase = "url=";

            int urlPosition = tagLower.indexOf(urlPhrase);
            if (urlPosition != -1) {
                int urlEnd = tagLower.indexOf("\"", urlPosition);
                if (urlEnd == -1) {
                    urlEnd = tagLower.indexOf(">", urlPosition);
                }
                if (urlEnd != -1) {
                    return tag.substring(urlPosition + urlPhrase.length(), urlEnd);
                }
            }
        }

        return null;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // The hop limit is counted from zero on each entry.
        redirectCount = 0; // reset the counter
        lastUrl = super.getLookUpUrl();
        fhisData = super.getFhisData();
        lookupAccumulator = super.getFhisAccumulator();
        // The machine's data and a fresh queue are set up before startLookup, because the
        // callbacks of the first request use them; the listeners are subscribed after the request
        // is sent.
        actionsQueue = null;

        hasFhisData = false;
        if (fhisData != null) {
            hasFhisData = true;
            // The raw FHIS configuration is saved so the lookup record shows which data the
            // matching used.
            lookupAccumulator.addLeafAccumulator(new LeafAccumulator("fhisconfig", fhisData.getRawData()));
        }
        startLookup((LookupPayload) getPayload());
        EventBus.getInstance().subscribe(OMFhisWebViewStatusEvent.class, statusListener);
        EventBus.getInstance().subscribe(OMFhisWebViewReqRespEvent.class, reqRespListener);
    }

    @Override
    public void onExit() {
        super.onExit();
        // Unsubscribing here stops web view events from acting on this state once the machine has
        // left it.
        EventBus.getInstance().unsubscribe(statusListener);
        EventBus.getInstance().unsubscribe(reqRespListener);
    }

    @Override
    public void onTimeout()
    {
        // A timeout also drops the listeners and fails with 22010, so a late web view event does
        // not post a second result.
        super.onTimeout();
        Logger.i(label, "Timeout during lookup state");
        EventBus.getInstance().unsubscribe(statusListener);
        EventBus.getInstance().unsubscribe(reqRespListener);
        failLookup(22010);
    }

}
