/*
 * Runs one configured HTTP login action when the state is entered and reports the outcome as an
 * event on the machine. onEnter calls runFhisAction, which looks up the action named by the
 * AuthenticatePayload's action id in its FhisData and, for a GET method, sends it through an
 * Apache client; any other method fails at once. The asynchronous reply lands in
 * AuthenticateResponseHandler, which holds the state only weakly and drops the result if the state
 * has been collected. A 200 reply whose body matches the action's regex, or an empty 200 body,
 * posts a TestAmIOnReqEvt with code -1; other outcomes post an AuthenticationFailedEvt, and both
 * events carry the state's accumulator.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payload.AuthenticatePayload;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.StringUtils;

import org.apache.http.HttpStatus;

import java.lang.ref.WeakReference;

/**
 * AuthenticateState
 *
 * A state the FhisStateMachine may enter to login to certain FHIS environments.
 *
 */
public class AuthenticateState extends FhisBaseState
{
    public AuthenticateState(StateMachine machine)
    {
        super("OM.FHISAuthenticateState", machine);
    }

    /**
     * Expects the payload to be an AuthenticatePayload, since the cast fails otherwise, and its
     * action id to resolve to an action that has a method.
     */
    private void runFhisAction()
    {
        AuthenticatePayload payload = (AuthenticatePayload) super.getPayload();
        FhisData data = payload.getFhisData();
        FhisAction action = data.getFhisAction(payload.getActionId());

        String url = action.getAction();
        String method = action.getMethod();
        String regex = action.getResponseRegex();

        // The comparison ignores case, so "GET" and "get" both send a request; "POST" or any other
        // method fails with 22501 and no request is made.
        if (method.equalsIgnoreCase("get")) {
            // Options 0 and null post data go straight to the client; the action's response regex
            // travels with the callback so the body can be checked when the reply arrives.
            sendAuthRequest(url, 0, null, regex);
        } else {
            Logger.e("OM.FHISAuthenticateState", String.format(
                    "%s currently not supported! Failing Auth", method));
            failAuthentication(22501);
        }
    }

    /**
     * Asks the machine to test connectivity next; the accumulator is attached so the data gathered
     * in this state moves along with the event.
     */
    private void postTestAmIOnRequest(int errorCode)
    {
        TestAmIOnReqEvt req = new TestAmIOnReqEvt(errorCode);
        req.setAccumulator(super.getAccumulator());
        super.postEvent(req);
    }

    private void sendAuthRequest(String url, int options,
            String postData, String regex)
    {
        // A new factory is made per request and the client is fetched by the shared HTTP client id
        // constant.
        HttpClient client = new HttpClientFactory().getApacheInstance(AmIOnConstants.HTTP_CLIENT_ID);
        client.sendHttpRequest(url, options, postData, new AuthenticateResponseHandler(this, regex));
    }

    private void failAuthentication(int errorCode)
    {
        AuthenticationFailedEvt evt = new AuthenticationFailedEvt(errorCode);
        evt.setAccumulator(super.getAccumulator());
        super.postEvent(evt);
    }

    /**
     * Static, and holding the state through a WeakReference, so a pending request does not keep
     * the state alive; each callback ignores the reply once the reference is cleared.
     */
    private static class AuthenticateResponseHandler extends HttpCallback
    {
        private final WeakReference<AuthenticateState> stateRef;
        // regex the HTTP response body is verified with
        private final String regex;

        public AuthenticateResponseHandler(AuthenticateState authenticateState,
                                           String regex)
        {
            stateRef = new WeakReference<AuthenticateState>(authenticateState);
            this.regex = regex;
        }

        private String extractBody(HttpResponse response)
        {
            if (response != null) {
                return response.getResponseBody();
            }
            return null;
        }

        @Override
        public void onError(HttpResponse resp) {
            Logger.e("OM.FHISAuthenticateState",
                      String.format("ResponseCode = %d", resp.getResponseCode()));
            String body = extractBody(resp);
            Logger.i("OM.FHISAuthenticateState", String.format("ResponseBody: ", body));

            // If the state is gone only the log lines above are written and no event is posted.
            AuthenticateState state = stateRef.get();
            if (state != null) {
                state.addErrorTrace(String.valueOf(resp.getResponseCode()),
                                    resp.getResponseBody());
                // After the response code and body are saved as an error trace, a request error is
                // reported with 19103.
                state.failAuthentication(19103);
            }
        }

        @Override
        public void onSuccess(HttpResponse response)
        {
            int sc = response.getResponseCode();
            Logger.i("OM.FHISAuthenticateState", String.format("ResponseCode = %d", sc));
            String body = extractBody(response);
            Logger.i("OM.FHISAuthenticateState", String.format("ResponseBody: ", body));

            AuthenticateState state = stateRef.get();
            if (null != state) {
                // Only 200 counts as a reply to inspect; a 302 or any other status goes to the
                // default branch.
                switch (sc) {
                case HttpStatus.SC_OK: {
                    // The regex is checked only on a non-empty body. foundRegexMatch returns false
                    // for a null or empty regex, so an action with no regex fails with 22500
                    // whenever the body has content, while an empty body still goes on to the
                    // connectivity test.
                    if (!StringUtils.isNullOrEmpty(body)) {
                        if (state.foundRegexMatch(body,regex)) {
                            state.postTestAmIOnRequest(-1);
                        } else {
                            Logger.e("OM.FHISAuthenticateState", "Response does not contain expected data");
                            state.failAuthentication(22500);
                        }
                    } else {
                        Logger.e("OM.FHISAuthenticateState", "Response is empty!");
                        state.postTestAmIOnRequest(-1);
                    }
                    break;
                }
                default: {
                    state.addErrorTrace(String.valueOf(response.getResponseCode()),
                                        response.getResponseBody());
                    // Negative codes get 19103, the same code onError uses; any other non-200
                    // status, for example 404, gets 17001.
                    if ( sc < 0 ) {
                        state.failAuthentication(19103);
                    } else {
                        state.failAuthentication(17001);
                    }
                }
                }
            }
        }
    }

    @Override
    public void onEnter()
    {
        // The base entry work runs first, then the login request starts.
        super.onEnter();

        runFhisAction();
    }
}
