/*
 * Checks whether the device is online after a login attempt by fetching the lookup URL, with HTTP
 * and HTML redirects followed, and looking for any AmIOn entry's response text in the body. The
 * payload's code says which login path ran; on a match, -1 becomes 22000, 22101 becomes 22100,
 * 22201 becomes 22200 and 22301 becomes 22300, and finishTestAmIOn records this and posts a
 * TestAmIOnResultEvt. Misses and request errors are retried every 3000 ms through the machine's
 * postDelayed. A request error stops retrying from the second attempt on, and a non-matching body
 * from the sixth. On giving up, -1 becomes 22005 and any other code is passed back unchanged.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.payload.TestAmIOnPayload;
import com.sollevel.http.HttpClient;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpCallback;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

/**
 * TestAmIOnState
 *
 * This state tests if we have already passed FHIS auth and are on the Internet
 * by requesting the lookup URL and matching the response against the AmIOn list.
 */
public class TestAmIOnState extends FhisBaseState
{
    /**
     * The list, accumulator and URL are read from the machine on each entry.
     */
    private ArrayList<AmIOnEntry> amIOnList;
    private Accumulator fhisAccumulator;
    /**
     * Reset on entry and incremented before each request, with both retry paths sharing it; for
     * example, one non-matching reply followed by an error reaches 2, so that error does not
     * retry.
     */
    private int amIOnAttempts;
    private String lookUpUrl;

    public TestAmIOnState(StateMachine machine)
    {
        this("OM.FHISTestAmIOnState", machine);
    }

    public TestAmIOnState(String label, StateMachine machine)
    {
        super(label, machine);
    }

    private void startTestAmIOn(final int errorCode)
    {
        Logger.i(label, "startTestAmIOn: errorCode = ", errorCode);
        amIOnAttempts++;
        // Uses an empty client id and turns on redirect following, unlike the lookup state, which
        // handles each redirect itself.
        HttpClient client = new HttpClientFactory().getApacheInstance("");
        client.setAllowHtmlRedirect(true);
        client.setFollowHttpRedirects(true);
        client.sendHttpRequest(lookUpUrl, HttpClient.METHOD_GET, null, new HttpCallback() {
            @Override
            public void onError(HttpResponse httpResponse)
            {
                // An error on the first attempt retries once after 3000 ms; an error on any later
                // attempt finishes with the failure code.
                if (amIOnAttempts < 2) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTestAmIOn(errorCode);
                        }
                    }, 3000L);
                } else {
                    Logger.d(label, "AmIon fail");
                    if (errorCode == -1) {
                        finishTestAmIOn(22005);
                    } else {
                        finishTestAmIOn(errorCode);
                    }
                }
            }

            @Override
            public void onSuccess(HttpResponse httpResponse) {

                    Logger.d(label, "AmIon success");

                // A null body is treated as empty and a null list as an empty one, so both lead to
                // the no-match retry path rather than an exception.
                String body = httpResponse.getResponseBody();
                if (body == null) {
                    body = "";
                }
                if (amIOnList == null) {
                    amIOnList = new ArrayList<AmIOnEntry>();
                }
                if (body != null && amIOnList != null) {
                        for (int i = 0; i < amIOnList.size(); i++) {


                            // A substring test, and the first matching entry decides; an entry
                            // whose response is empty matches any body, since String.contains of
                            // an empty string is true.
                            if (body.contains(amIOnList.get(i).getResponse())) {
                                if (errorCode == -1) {
                                    finishTestAmIOn(22000);
                                    Logger.i(label, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 22000);
                                } else if (errorCode == 22101 ) {
                                    finishTestAmIOn(22100);
                                    Logger.i(label, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 22100);
                                } else if (errorCode == 22201 ) {
                                    finishTestAmIOn(22200);
                                    Logger.i(label, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 22200);
                                } else if (errorCode == 22301 ) {
                                    finishTestAmIOn(22300);
                                    Logger.i(label, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 22300);
                                }
                                return;
                            }
                        }

                        // no entry of the list matched the response body
                        Logger.d(label, "onSuccess - responsebody do not match retry");

                        // Non-matching replies are retried until the sixth attempt, about 15
                        // seconds of delays in all.
                        if (amIOnAttempts < 6) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startTestAmIOn(errorCode);
                                }
                            }, 3000L);
                        } else {
                            if (errorCode == -1) {
                                finishTestAmIOn(22005);
                            } else {
                                finishTestAmIOn(errorCode);
                            }
                        }
                }
            }
        }, false, 10);
    }

    private void finishTestAmIOn(int errorCode)
    {
        // Status "1" is written only for 22000; the other success codes such as 22100 are recorded
        // with "0".
        addAuthenticationResult(errorCode, errorCode == 22000 ? "1" : "0");

        TestAmIOnResultEvt evt = new TestAmIOnResultEvt(errorCode);
        evt.setAccumulator(fhisAccumulator);
        super.postEvent(evt);
    }


    @Override
    public void onEnter()
    {
        super.onEnter();
        // The counter, URL and list are set before the first request; the payload must be a
        // TestAmIOnPayload, because the cast fails otherwise.
        amIOnAttempts = 0;

        lookUpUrl = super.getLookUpUrl();
        amIOnList = super.getAmIOnList();
        fhisAccumulator = super.getFhisAccumulator();
        startTestAmIOn(((TestAmIOnPayload) getPayload()).getmErrorCode());
    }

}
