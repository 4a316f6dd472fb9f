/*
 * Runs one probe login attempt against a Wi-Fi network and reports the outcome as a
 * DisassociateEvent. On entry the state reads the LoginPayload, takes a fresh session id, builds
 * an NAI from it, records login details under an "Authentication" accumulator and starts a
 * non-retrying login through the authenticator chosen for the auth method. The authenticator
 * answers through the on*Notification callbacks: DS and GIS results go to a background task that
 * may hit the first am-i-on URL before posting, while FHIS and captcha display post at once. The
 * sessionId field set in onEnter is reused by every later posted event.
 */
package com.sollevel.themis.probe.login;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.DSLoginRequest;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.auth.gis.DSAuthNotification;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.FhisLoginRequest;
import com.sollevel.auth.GisLoginRequest;
import com.sollevel.config.ConfigManager;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.http.HttpCallback;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.themis.SessionIds;
import com.sollevel.themis.probe.ThemisProbe;
import com.sollevel.themis.probe.events.DisassociateEvent;
import com.sollevel.themis.probe.payload.LoginPayload;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also an HttpCallback only so it can be passed to HttpClient; results are read synchronously
 * instead.
 */
public class LoggingInState extends ProbeState implements HttpCallback {
    /**
     * Replaced on every onEnter; stays empty if an event is posted before that.
     */
    private String sessionId = "";
    /**
     * Set from the first configured am-i-on entry in runPostAuthCheck; if the list is empty the
     * field keeps its earlier value.
     */
    private AmIOnEntry amIOnEntry;
    /**
     * Kept so the background task can ask whether the probe was aborted.
     */
    private ThemisProbe probe;

    public LoggingInState(ThemisProbe probe) {
        super("themis.probe.LoggingInState", probe);
        this.probe = probe;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        LoginPayload loginPayload = (LoginPayload) super.getPayload();

        WlanNetwork network = loginPayload.getProbingNetwork();
        AuthMethod authMethod = loginPayload.getAuthMethod();
        HttpResponse amIOnResponse = loginPayload.getAmIOnResponse();
        sessionId = SessionIds.getIncrementedSessionId(context);
        String nai   = String.format("PROVIDER/%s/probe@provider.example", sessionId);
        Authenticator authenticator = AuthenticatorFactory.getAuthenticator(authMethod, context);
        ArrayList<AmIOnEntry> amIOnList = ConfigManager.getInstance(context).getAmIOnList();
        ConfigHttpEvent amIOnResult = loginPayload.getAmIOnResult();
        switch (authMethod) {
            case DS:
                // Must run before login so the authenticator is already writing into the new
                // method node.
                setupAuthenticationAccumulator(super.getAccumulator(), authMethod, nai, sessionId, authenticator);

                DSLoginRequest dslreq = new DSLoginRequest(amIOnResponse, amIOnList);
                authenticator.setAuthRetryEnabled(false); // themis probe login does not retry
                authenticator.login(dslreq);

                Logger.i(logTag, String.format("initiated themis probe login for network=%s with method: %s",
                        network.getSSID(), authMethod));
                break;
            case GIS:
            case CG:
            case GC:
                setupAuthenticationAccumulator(super.getAccumulator(), authMethod, nai, sessionId, authenticator);

                // GIS, CG and GC also pass the config response from the am-i-on result and the
                // same fixed user name and password given to setUserCreds.
                GisLoginRequest request = new GisLoginRequest(loginPayload.getAmIOnResponse(),
                        amIOnResult.getConfigResponse(), nai, "dummypwd", amIOnList);
                authenticator.setUserCreds(nai, "dummypwd", false);
                authenticator.setAuthRetryEnabled(false); // themis probe login does not retry
                authenticator.login(request);

                Logger.i(logTag, String.format("initiated themis probe login for network=%s with method: %s",
                        network.getSSID(), authMethod));
                break;
            case FHIS:
                // Only FHIS catches exceptions; a failure here ends the attempt with a false flag
                // instead of leaving the state waiting.
                try {
                    startFhisLogin(network, authMethod, nai, authenticator, amIOnList);
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage());
                    postDisassociateEvent(false);
                }
                break;
            // Any other method, FLT1 included, is never logged in and ends immediately with a
            // false flag.
            default:
                Logger.i(logTag, String.format("Will not initiate login for %s.. Disassociating", authMethod));
                postDisassociateEvent(false);
        }
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    protected void onDSAuthNotification(DSAuthNotification notification) {
        // A null notification is only logged; nothing is posted from here.
        if (notification == null) {
            // themis probe login does not retry
            Logger.e(logTag, "received null Devicescape auth notification during login");
        } else {
            int statusCode = notification.getResponseCode();
            Logger.i(logTag,
                     String.format("received Devicescape code=%d", statusCode));

            // Run post auth check
            runProbeAsync(statusCode, isRetryableCode(statusCode));
        }
    }

    @Override
    protected void onFHISAuthNotification(FHISAuthNotification notification) {
        if (notification != null) {
            Logger.i(logTag, String.format("FHIS Auth result : StatusCode - %s", notification.getResponseCode()));
        }
        // Posts true whatever the status code, even when the notification is null.
        postDisassociateEvent(true);
    }

    @Override
    protected void onGisAuthNotification(GisAuthNotification notification) {
        if (notification != null) {
            Logger.i(logTag, String.format("GIS Auth result : StatusCode - %s", notification.getResponseCode()));
        }
        boolean retry = false;

        int statusCode = notification.getResponseCode();
        // 17050 is the only GIS code that triggers the post-auth am-i-on check.
        if (17050 == statusCode) {
            retry = true;
        }

        // Run post auth check
        runProbeAsync(statusCode, retry);
    }


    @Override
    protected void onCaptchaNotification(CaptchaNotification notification) {
        CaptchaNotification.CaptchaState state = notification.getCaptchaState();
        // Only DisplayCaptcha ends the attempt, with a true flag; other captcha states are
        // ignored.
        switch(state) {
            case DisplayCaptcha:
                postDisassociateEvent(true);
                break;
        }
    }

    @Override
    public void httpInterfaceCallback(HttpResponse result) {
        // does nothing
    }

    private void startFhisLogin(WlanNetwork network, AuthMethod method, String nai,
                                Authenticator authenticator, ArrayList<AmIOnEntry> amIons) {
        setupAuthenticationAccumulator(super.getAccumulator(), method, nai, sessionId, authenticator);
        FhisLoginData data = new FhisLoginData();
        data.setSsid(network.getSSID());
        data.setBssid(network.getBSSID());
        authenticator.login(new FhisLoginRequest(data, amIons));
        Logger.i(logTag, String.format("initiated themis probe login for network=%s with method: %s",
                                network.getSSID(), method));
    }

    /**
     * The flag becomes the DisassociateEvent's setNetState; attaching the accumulator carries the
     * collected login data to the next state.
     */
    private void postDisassociateEvent(boolean isLoginSucceed) {
        LoginPayload lp = (LoginPayload) super.getPayload();
        DisassociateEvent event =
                new DisassociateEvent(lp.getProbingNetwork(), lp.getAuthMethod(), sessionId, isLoginSucceed);
        event.setAccumulator(super.getAccumulator());
        super.postEvent(event);
    }

    /**
     * Reuses the parent's "Authentication" node when present, adds a new node named after the
     * method with start time, NAI, directory id, session id, access procedure and method, then
     * points the authenticator at that method node.
     */
    protected void setupAuthenticationAccumulator(Accumulator parent, AuthMethod authMethod, String nai, String sessionId,
                                                  Authenticator authenticator) {
        Accumulator auth = parent.getAccumulator("Authentication");
        if (auth == null) {
            auth = new Accumulator("Authentication");
        }
        String authString = authMethod.toString();
        Accumulator method = new Accumulator(authString);
        auth.addAccumulator(method);
        parent.addAccumulator(auth);

        method.addLeafAccumulator(new LeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
        method.addLeafAccumulator(new LeafAccumulator("NAIString", nai));
        String directoryId = getDirectoryId(authMethod);
        method.addLeafAccumulator(new LeafAccumulator("directoryId", directoryId));
        method.addLeafAccumulator(new LeafAccumulator("sessionId", sessionId));
        method.addLeafAccumulator(new LeafAccumulator("accessProcedure", NetworkUtil.getAccessProcedure(authMethod)));
        method.addLeafAccumulator(new LeafAccumulator("authMethod", authMethod.toString()));

        authenticator.setAccumulator(method);
    }

    /**
     * Runs the am-i-on check in the background if requested, then posts a disassociate event
     *
     * @param statusCode
     *            The status code for login
     * @param postAuth
     *            Whether the am-i-on check is run
     */
    private void runProbeAsync(final int statusCode, final boolean postAuth) {

        // A thread is used because runPostAuthCheck blocks on the HTTP request; an exception
        // inside is only logged, so no event is posted in that case.
        BackgroundTask task = new BackgroundTask(new Runnable() {

            @Override
            public void run() {
                try {
                    if (postAuth) {
                        runPostAuthCheck(statusCode);
                    }
                    // The abort flag decides the result even after a successful check; a null
                    // probe counts as not aborted.
                    if (probe != null && probe.isThemisProbeAborted()) {
                        Logger.i(logTag, "probe is aborted");
                        postDisassociateEvent(false);
                    } else {
                        Logger.i(logTag, "probe is not aborted");
                        postDisassociateEvent(true);
                    }
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage());
                }
            }

        });

        task.start();
    }

    /**
     * Performs a check against am-i-on endpoint to verify if this wifi network is authorized.
     */
    private void runPostAuthCheck(int authStatusCode) {
        // Attempt to hit am-i-on during successful authentication
        boolean succeeded = false;
        ConfigManager cfg = ConfigManager.getInstance(context);
        List<AmIOnEntry> amIonEntryList = cfg.getAmIOnList();
        // Only the first am-i-on host is checked
        if (amIonEntryList.size() > 0) {
            amIOnEntry = amIonEntryList.get(0);
        }
        Logger.i(logTag, "starting post-auth am-i-on check");
        HttpClient client = new HttpClient(this, amIOnEntry.getUserAgent());
        client.setAllowHtmlRedirect(true);
        // Blocks until the request completes or the timeout value 20 passed here runs out.
        client.sendHttpRequest(amIOnEntry.getUrl(), HttpClient.METHOD_GET, "", true, 20); // blocking call

        // Success needs status 200, a non-empty body and the body containing the entry's expected
        // response text; a 302 or an empty 200 body counts as failure.
        if (client.getStatusCode() == 200) {
            String rsp = client.getResponseData();
            if (!StringUtils.isNullOrEmpty(rsp)) {
                if (rsp.contains(amIOnEntry.getResponse())) {
                    succeeded = true;
                }
            }
        }

        if (!succeeded) {
            Logger.i(logTag, "post auth success am-i-on failed");
            // A failed check stamps 25001 on every method node but does not change the flag posted
            // afterwards.
            updateConnectionStatus(super.getAccumulator(), 25001);
        } else {
            Logger.i(logTag, "post auth success am-i-on check succeeded");
        }
    }

    /**
     * Updates all the leaf accumulators with connection status code
     *
     * @param accumulator
     *            Base accumulator
     * @param connStatusCode
     *            Connection status code
     */
    private void updateConnectionStatus(Accumulator accumulator, int connStatusCode) {
        Accumulator authAccumulators = accumulator.getAccumulator("Authentication");
        if (authAccumulators != null) {
            // The list is cast unchecked; only non-null entries are updated.
            for (Accumulator acc : (List<Accumulator>) (List) authAccumulators.getList()) {
                if (acc != null) {
                    acc.updateValue("connectionStatusCode", String.valueOf(connStatusCode));
                }
            }
        }
    }

    /**
     * Maps auth methods to directory ids; methods without a case get an empty string and a log
     * line.
     */
    private String getDirectoryId(AuthMethod authMethod){
        String directoryId;
        switch (authMethod) {
            case GIS:
            case CG:
            case GC:
                directoryId = "-108";
                break;
            case DS:
                directoryId = "-109";
                break;
            case FHIS:
                directoryId = "-111";
                break;
            case FLT1:
                directoryId = "-112";
                break;
            default:
                directoryId = "";
                Logger.i(logTag, "Unknown auth method : ", authMethod);
        }
        return directoryId;
    }

    /**
     * Returns true only for 50, 51, 52 and 53; for example 52 gives true and 54 gives false.
     */
    private boolean isRetryableCode(int statusCode) {
        boolean retryable = false;
        switch (statusCode) {
            case 50:
            case 51:
            case 52:
            case 53:
                retryable = true;
                break;
            default: // do not retry
        }
        return retryable;
    }

}
