/*
 * Runs the connectivity ("AmIOn") test for a Wi-Fi network and posts an event with the outcome:
 * connected, walled garden, pre-auth, failure or access suspended. onEnter reads the
 * AmIOnUrlListEvent payload, sets the timeout and attempt budget from ServiceConfig, and may start
 * a background pre-auth probe. It then sends one asynchronous HTTP GET. AmIOnCallback sends each
 * result to processResponse, routeResult or retryOrFail, and retries loop back through retryTest.
 * Every branch reads the same payload through getPayload, and PreAuthProbe hands its result to the
 * state thread through a CountDownLatch.
 */
package com.sollevel.conn.states;

import android.annotation.TargetApi;
import android.net.Network;
import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.config.RedirectConfig;
import com.sollevel.config.ServiceConfig;
import com.sollevel.config.timeout.TimeoutConfig;
import com.sollevel.config.timeout.TimeoutType;
import com.sollevel.conn.ConnectionManager;
import com.sollevel.conn.ConnectionManager2;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.state.AmIOnUrlListEvent;
import com.sollevel.conn.state.ConfigHttpEvent;
import com.sollevel.conn.state.PreAuthProbeResult;
import com.sollevel.conn.util.ConnectionIdleHandler;
import com.sollevel.conn.wlan.WlanNetwork;
import com.sollevel.net.http.HttpClientFactory;
import com.sollevel.util.Logger;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.preauth.PreAuthProcessor;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.preauth.model.PreAuthNetwork;
import com.sollevel.types.AuthMethod;
import com.sollevel.types.ConnectSuccessReason;
import com.sollevel.types.ConnectionEventType;
import com.sollevel.types.ConnectionMode;
import com.sollevel.util.AmIOnConstants;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.BackgroundTask;
import com.sollevel.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

/**
 * Connection state whose outcome is always posted from the OkHttp callback thread, not from
 * onEnter. That is why callbacks check isCurrentState before acting.
 */
public class AmIOnState extends ConnectionState
{
    /**
     * Entry used by the request in flight; processResponse and raisePreAuth read its URL and
     * expected response text, so it must be set before any result arrives.
     */
    private AmIOnEntry currentUrl;
    private List<AmIOnEntry> amIOnUrls;
    /**
     * One-based count of attempts already started; retryOrFail raises it before each retry and
     * compares it with maxAttempts.
     */
    private int attemptNo;
    private int maxAttempts; // total number of test attempts, including the initial one
    /**
     * Index of the last URL used; testNextUrl advances it before reading, so it wraps through the
     * list.
     */
    private int urlIndex;
    /**
     * Monotonic start of the whole test; raisePreAuth subtracts it to cap the total wait for the
     * pre-auth probe at 40 seconds.
     */
    private long startNanos;
    /**
     * Set from the SSID's URL map on every onEnter; when true, the probe thread is never started
     * and the probe result is never consulted.
     */
    private boolean preAuthDisabled;

    /**
     * Null when the SSID has no timeout config; otherwise each next() gives the timeout for one
     * extra retry, used before the fixed 20-second retries.
     */
    private Iterator<Integer> retryTimeouts; // remaining configured retry timeouts
    /**
     * Passed to OkHttp for every request; set per SSID in onEnter from the redirect config.
     */
    private Boolean followRedirects = false;
    private TimeoutConfig timeoutConfig;
    /**
     * Replaced for each request in performRequest, so a late callback writes its trace into the
     * newest accumulator.
     */
    private Accumulator traceAccumulator;

    /**
     * Created once per state object and reused across entries; startProbeThread replaces its latch
     * each time.
     */
    private PreAuthProbe preAuthProbe;

    public AmIOnState(ConnectionManager connMgr)
    {
        super("TestAmIOnState", connMgr);
        preAuthProbe = new PreAuthProbe();
        preAuthDisabled = false;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // The payload must be an AmIOnUrlListEvent; a null payload ends the state here without
        // posting any event.
        AmIOnUrlListEvent amIOnUrlListEvent = (AmIOnUrlListEvent) getPayload();
        if (amIOnUrlListEvent == null) {
            Logger.e(TAG, "received null payload in TestAmIOnState");
            return;
        }

        // On retry entries the idle handler is given the network, mode, accumulator and session
        // again before the test restarts.
        if (amIOnUrlListEvent.isRetry()) {
            configureConnectionInfo(amIOnUrlListEvent);
        }
        // record the start time of the test
        super.addLeafAccumulator(new LeafAccumulator("AmIOnStartMillis", Long.toString(System.currentTimeMillis())));
        WlanNetwork network = (WlanNetwork) amIOnUrlListEvent.getNetwork();
        broadcastConnectionEvent(ConnectionEventType.CHECKING_CONNECTVITY, network);
        // The connect reason is recorded only for OS-initiated or uninitialized connections.
        if (amIOnUrlListEvent.getConnectionMode() == ConnectionMode.OS_CONN
                || amIOnUrlListEvent.getConnectionMode() == ConnectionMode.UNINITIALIZED)
        {
            addConnectReason(network.supportsAuthentication());
        }
        retryTimeouts = null; // the timeouts are not hit initially until a retry is needed
        // Default budget: without timeout config there are 3 attempts, all at 20 seconds.
        maxAttempts = 3; // 3 test attempts with the default timeout of 20 seconds
        urlIndex = 0;
        attemptNo = 1;
        amIOnUrls = amIOnUrlListEvent.getAmIOnUrlList();
        startNanos = System.nanoTime();
        timeoutConfig = ServiceConfig.getInstance().getTimeout(network.ssid, TimeoutType.AM_I_ON);

        // Configured timeouts below 20 seconds are raised to 20; for example, a configured 10
        // becomes 20, while 30 stays 30.
        int amIOnTimeout = 20;
        preAuthDisabled = isPreAuthDisabled(ServiceConfig.getInstance().
                getUrlMap(network.ssid));
        if (timeoutConfig != null) {
            amIOnTimeout = timeoutConfig.getDefaultTimeout();
            if (amIOnTimeout < 20) { // bump up the timeout to the default
                amIOnTimeout = 20;
            }
            // The budget is the configured retry count plus 2. With 2 retries, maxAttempts is 4:
            // attempts 2 and 3 use the two iterator timeouts, attempt 4 uses 20 seconds, and the
            // next failure exceeds 4 and ends the test.
            maxAttempts = timeoutConfig.getRetryAttempts() + 2;
            retryTimeouts = timeoutConfig.getRetryAttemptsIterator(); // get the iterator for future use
        }
        followRedirects = ServiceConfig.getInstance().isAutoRedirectEnabled(network.ssid, RedirectConfig.Target.AM_I_ON);

        // The probe runs alongside the HTTP test so that its result is often ready when
        // raisePreAuth or shouldShowPreAuthNotification waits on it.
        if (!preAuthDisabled)
        {
            preAuthProbe.startProbeThread(network);
        }
        startAmIOnTest(amIOnTimeout);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // record the end time of the test
        super.addLeafAccumulator(new LeafAccumulator("AmIOnEndMillis", Long.toString(System.currentTimeMillis())));
    }

    private void configureConnectionInfo(AmIOnUrlListEvent amIonUrlListEvent)
    {
        // Re-registers the retried connection with the idle handler, using this state's
        // accumulator and the manager's current session id.
        ConnectionIdleHandler.getInstance(appContext).setConnectionInfo(
                (WlanNetwork) amIonUrlListEvent.getNetwork(),
                amIonUrlListEvent.getConnectionMode(),
                appContext, getAccumulator(), connectionManager.getCurrentSessionId());
    }

    /**
     * Start the AmIOn test, by testing the url's one-by-one.
     * In case the device is suspended, post a NetworkAccessSuspendedEvent event.
     *
     * @param timeout current timeout value to be used for the request
     */
    private void startAmIOnTest(int timeout)
    {
        // Suspension is checked before every attempt, including retries, so a suspended device
        // posts NetworkAccessSuspendedEvent instead of sending a request.
        if (super.isAccessSuspended())
        {
            postNetworkSuspended();
        } else {
            Logger.i(TAG, String.format("starting AmIOn test: AmIOn test no:%d, timeout: %d seconds", attemptNo, timeout));
            testNextUrl(timeout); // if not suspended check internet connectivity
        }
    }

    private void testNextUrl(int timeout)
    {
        // pick the entry from the list of urls to be loaded, sequentially after waking up from a retry timeout
        if (amIOnUrls.size() > 0) {
            // Pre-increment, then modulo. With 3 URLs and urlIndex 0, the first pick is index 1,
            // then 2, then 0.
            urlIndex = ++urlIndex % amIOnUrls.size();
            currentUrl = amIOnUrls.get(urlIndex);
            Logger.i(TAG, String.format("starting connectivity test url: %s", currentUrl.getUrl()));
        } else {
            Logger.e(TAG, "AmIOn entry configured is empty/null");
            // An empty list fails the test at once; performRequest is not called and no callback
            // will follow.
            postAmIOnFailure();
            return;
        }
        performRequest(currentUrl.getUrl(), currentUrl.getUserAgent(), timeout);
    }

    /**
     * Sends the connectivity test request asynchronously over the transport network,
     * the result is handled by AmIOnCallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void performRequest(final String url, String userAgent, int timeout)
    {
        ConnectionManager2 connectionMgr = ConnectionManager2.getInstance(appContext);
        Network network = connectionMgr.getTransportNetwork();
        // When the manager reports no transport network, a null socket factory is passed to the
        // client factory.
        SocketFactory socketFactory = (network == null) ? null : network.getSocketFactory();
        // A new client is built per request so that the per-attempt timeout, applied to both
        // connect and read, and the SSID's redirect setting take effect.
        OkHttpClient okHttpClient = HttpClientFactory.getInstance().getUnsafeOkHttpClientBuilder(url, socketFactory, null)
                .connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS)
                .followRedirects(followRedirects).build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("User-Agent", userAgent);
        Request okRequest = requestBuilder.url(url).get().build();
        // Replacing the accumulator here, before enqueue, ties each trace to the request that is
        // about to be sent.
        traceAccumulator = new Accumulator("AmIOnTrace");

        // record time before sending the call
        addTraceStart(traceAccumulator, System.currentTimeMillis());

        // Returns at once; the result reaches AmIOnCallback on OkHttp's thread.
        okHttpClient.newCall(okRequest).enqueue(new AmIOnCallback());
    }

    private HttpResponse convertResponse(Response okResponse)
    {
        // Reads the whole body into a string. If reading fails, the body stays null, which
        // processResponse treats as a negative result.
        ResponseBody responseBody = okResponse.body();
        String bodyStr = null;
        try {
            if (responseBody != null) {
                bodyStr = responseBody.string();
            }
        } catch (IOException ioe) {
            Logger.e(TAG, ioe.getMessage());
        }
        // The wrapped response keeps the final request URL, which may differ from the requested
        // one when redirects were followed.
        HttpResponse smcResponse = new HttpResponse(okResponse.request().url().toString());
        smcResponse.setResponseCode(okResponse.code());
        smcResponse.setResponseBody(bodyStr);
        Headers responseHeaders = okResponse.headers();
        if (responseHeaders != null) {
            smcResponse.setHeaderFields(responseHeaders.toMultimap());
        }
        return smcResponse;
    }

    private void addTraceStart(Accumulator listener, long traceStartMillis) {
        listener.addLeafAccumulator(new LeafAccumulator("traceStartMillis", String.valueOf(traceStartMillis)));
    }

    /**
     * Adds one trace entry per field and attaches the accumulator to the state's accumulator; a
     * null accumulator leaves nothing recorded.
     */
    private void logTrace(String url,
                          String userAgent, String response, int responseCode,
                          boolean useFirefox, boolean followRedirects, long traceEndMillis, Accumulator listener)
    {
        if (listener != null) {
            listener.addLeafAccumulator(new LeafAccumulator("URL", url));
            listener.addLeafAccumulator(new LeafAccumulator("UserAgent", userAgent));
            listener.addLeafAccumulator(new LeafAccumulator("ResponseData", response));
            listener.addLeafAccumulator(new LeafAccumulator("StatusCode", String.valueOf(responseCode)));
            listener.addLeafAccumulator(new LeafAccumulator("ProxyUsed", String.valueOf(useFirefox)));
            listener.addLeafAccumulator(new LeafAccumulator("manualRedirect", String.valueOf(followRedirects)));
            listener.addLeafAccumulator(new LeafAccumulator("traceEndMillis", String.valueOf(traceEndMillis)));
            super.addAccumulator(listener);
        }
    }

    /**
     * Check if the AmIOn state currently is also the current connection manager state
     * @return true if this state is also the current connection manager state, false otherwise
     */
    private boolean isCurrentState()
    {
        // Reference comparison: true only while the connection manager still holds this exact
        // state object.
        return connectionManager.getCurrentState() == this;
    }

    /**
     * Retry public internet connectivity test.
     *
     * @param timeout current timeout value
     */
    private void retryTest(int timeout)
    {
        // Retries never use less than 20 seconds, whatever the iterator gave.
        final int DEFAULT_TIMEOUT = 20;
        if (timeout < DEFAULT_TIMEOUT)
        {
            timeout = DEFAULT_TIMEOUT;
        }
        AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
        String ssid = null;
        if (event != null)
        {
            WlanNetwork network = (WlanNetwork) event.getNetwork();
            if (network != null)
            {
                ssid = network.getSSID();
            }
        }
        // For one SSID, the retry sends a single request to a fixed URL with the default user
        // agent, skipping the suspension check and the URL list. currentUrl keeps its previous
        // entry, so later matching still uses that entry's expected response.
        if (!StringUtils.isNullOrEmpty(ssid) && ssid.equals("Bezeq Free")) {
            final String SPECIAL_AMION_TEST_URL = "https://pwcaptive.bezeq.co.il/";
            Logger.i(TAG, "retry amion for", ssid, "using", SPECIAL_AMION_TEST_URL);
            performRequest(SPECIAL_AMION_TEST_URL, AmIOnConstants.DEFAULT_USER_AGENT, timeout);
        } else {
            startAmIOnTest(timeout);
        }
    }

    /**
     * Records "other" for networks that support authentication and "unknown" otherwise.
     */
    private void addConnectReason(boolean authenticatable)
    {
        Accumulator acc = getAccumulator();
        String connectReason = "unknown";
        if (authenticatable) {
            connectReason = "other";
        }
        acc.addLeafAccumulator(new LeafAccumulator("connectReason", connectReason));
    }

    /**
     * Handle a timed out test: FLT1 networks go on to authentication, others are retried.
     */
    public void onTimeout()
    {
        Logger.i(TAG, "AmIOn timeout for attempt=", attemptNo);
        AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
        WlanNetwork network = (WlanNetwork) event.getNetwork();
        AuthMethod type = network.getAccessType();
        // For FLT1 networks a timeout is not retried; the result goes straight to routing with a
        // null response.
        if (type == AuthMethod.FLT1) {
            Logger.i(TAG, "posting auth for", type);
            routeResult(null, false);
        } else {
            retryOrFail();
        }
    }

    /**
     * Retry public internet connectivity test, post a pre-auth or failure event if max attempts are exceeded.
     */
    private void retryOrFail()
    {
        // use the configured retry timeouts first
        if (retryTimeouts != null && retryTimeouts.hasNext()) {
            // Configured retry timeouts are used up first and do not compare attemptNo with
            // maxAttempts. attemptNo still rises, so the later fixed-timeout retries start from
            // the higher count.
            int timeout = retryTimeouts.next();
            Logger.i(TAG, "Unable to contact sniff server, retrying");
            attemptNo++;
            retryTest(timeout);
            return;
        }

        // Raises attemptNo before comparing. With maxAttempts 3 and no configured timeouts, the
        // failures after attempts 1 and 2 retry, and the failure after attempt 3 gives 4 > 3 and
        // ends the test.
        if (++attemptNo > maxAttempts) { // maxAttempts includes the initial test
            Logger.i(TAG, "am-i-on max attempts exceeded, internet test failed");

            if (!preAuthDisabled && shouldShowPreAuthNotification())
            {
                // A zero wait returns whatever the probe has already stored;
                // shouldShowPreAuthNotification has just confirmed that the result exists and
                // required a probe.
                PreAuthProbeResult probeResult = preAuthProbe.getProbeResult(0L);
                HttpResponse probeResponse = probeResult.getHttpResponse();
                raisePreAuth(probeResponse, false);
            } else {
                postAmIOnFailure();
            }
        } else {
            Logger.i(TAG, "unable to contact sniff server, retrying");
            retryTest(20);
        }
    }

    /**
     * True only when all of these hold: the network supports authentication, a pre-auth definition
     * exists for its SSID, a probe result is present and required, and the action chosen for that
     * probe response is the "showNotification" command, matched without regard to case.
     */
    private boolean shouldShowPreAuthNotification() {

        AmIOnUrlListEvent event = (AmIOnUrlListEvent) super.getPayload();

        WlanNetwork network = (WlanNetwork) event.getNetwork();
        boolean shouldDisplay = false;
        if (!network.supportsAuthentication() ) {
            return shouldDisplay;
        }
        PreAuthProcessor m_preauthngr =  PreAuthProcessor.getInstance(appContext);

        PreAuthNetwork preAuthCfg = m_preauthngr.getPreAuthNetworkDefinition(network.ssid);

        if (preAuthProbe.isPreAuthConfigured(preAuthCfg , network) != true) {
            return shouldDisplay;
        }

        // Zero wait: the probe is not awaited here, so a probe still running gives a result with
        // no response yet.
        PreAuthProbeResult probeResult = preAuthProbe.getProbeResult(0L);
        if (probeResult == null  || probeResult.getProbeRequired() != true) {
            return shouldDisplay;
        }
        // The action is looked up from the SSID, the BSSID and the probe's HTTP response.
        PreAuthAction action = m_preauthngr.getPreAuthAction(network.ssid, network.bssid,
                probeResult.getHttpResponse());

        if (action != null)
        {
            String command = action.command.name;
            if (command.equalsIgnoreCase("showNotification")) {
                Logger.i(TAG, "PreAuth Command: ", command, "on network: ",
                        network.ssid);
                shouldDisplay = true;
            }
        }

        return shouldDisplay;
    }

    private void postAmIOnFailure()
    {
        AmIOnUrlListEvent event = (AmIOnUrlListEvent) super.getPayload();
        ConnectionMode connMode = event.getConnectionMode();
        WlanNetwork network = (WlanNetwork) event.getNetwork();
        // Failure is reported to the manager with evaluate(false) before the event is posted.
        connectionManager.evaluate(false);
        AmIOnFailureEvent newEvent = new AmIOnFailureEvent(connMode, network);
        newEvent.setAccumulator(accumulator);
        super.postEvent(newEvent);
    }

    /**
     * Passes the original URL list, mode and network on, so the test can start again with the same
     * input after suspension ends.
     */
    private void postNetworkSuspended()
    {
        Logger.i(TAG, "posting network suspended event");
        AmIOnUrlListEvent event = (AmIOnUrlListEvent) super.getPayload();
        List<AmIOnEntry> urls = event.getAmIOnUrlList();
        ConnectionMode connMode = event.getConnectionMode();
        WlanNetwork network = (WlanNetwork) event.getNetwork();
        NetworkAccessSuspendedEvent newEvent = new NetworkAccessSuspendedEvent(urls, connMode, network);
        newEvent.setAccumulator(accumulator);
        super.postEvent(newEvent);

    }

    /**
     * A null body or missing entry routes as not connected. Otherwise success means the body
     * contains the entry's configured response text, by plain substring match.
     */
    private void processResponse(HttpResponse response)
    {
        String responseData = response.getResponseBody();
        if (responseData == null || currentUrl == null) {
            Logger.e(TAG, "failed to determine connectivity as AmIOn config is missing/invalid");
            routeResult(response, false);
        } else if (responseData.contains(currentUrl.getResponse())) {
            Logger.i(TAG, "found configured response data, AmIOn is true");
            AmIOnUrlListEvent event = (AmIOnUrlListEvent) super.getPayload();
            ConnectionMode connMode = event.getConnectionMode();
            WlanNetwork network = (WlanNetwork) event.getNetwork();
            // The WifiConnectedEvent code starts at 14407. It becomes 21050 for EAP networks
            // identified by isIpassIdentifiedNetwork, and 23000 for networks without
            // authentication support when the mode is not OS_CONN.
            int eventType = 14407;
            AuthMethod type = network.getAccessType();
            if (network.supportsEap() && network.isIpassIdentifiedNetwork()) {
                eventType = 21050;
            } else if (!network.supportsAuthentication() && connMode != ConnectionMode.OS_CONN) {
                eventType = 23000;
            }
            // The connection is marked good even for DS networks, which then go on to pre-auth
            // with the login flag set.
            connectionManager.evaluate(true);
            WifiConnectedEvent newEvent;
            // DS networks, even when already online, are sent through raisePreAuth with
            // dsLoginAfterAmIon true so that a login follows.
            if (type == AuthMethod.DS) {
                Logger.i(TAG, "DS inherited connection found, calling Login");
                routeResult(response, true);
            } else {
                newEvent = new WifiConnectedEvent(eventType, connMode, type, network,
                        ConnectSuccessReason.AM_I_ON, null);
                newEvent.setAccumulator(accumulator);
                super.postEvent(newEvent);
            }
        } else {
            Logger.e(TAG, "response data does not contain configured response data, AmIOn is false");
            routeResult(response, false);
        }
    }

    /**
     * Marks the connection as not working, then picks the next step. For example, an
     * authenticating network in OS_CONN mode with auto-connect off gets a WalledGardenEvent, while
     * the same network in any other mode gets pre-auth.
     */
    private void routeResult(HttpResponse response, boolean dsLoginAfterAmIon)
    {
        AmIOnUrlListEvent amIonUrlListEvent = (AmIOnUrlListEvent) super.getPayload();
        ConnectionMode connMode = amIonUrlListEvent.getConnectionMode();
        WlanNetwork network = (WlanNetwork) amIonUrlListEvent.getNetwork();
        boolean requiresAuthentication = network.supportsAuthentication();
        boolean autoConnectEnabled = connectionManager.isAutoConnecEnabled();

        connectionManager.evaluate(false);
        if (requiresAuthentication && (connMode != ConnectionMode.OS_CONN || autoConnectEnabled)) {
            raisePreAuth(response, dsLoginAfterAmIon);
        } else {
            Logger.i(TAG, "Posting walled garden, Auth required: ",
                    requiresAuthentication, " AutoConnect: ", autoConnectEnabled,
                    " ConnectionMode : ", connMode);
            WalledGardenEvent newEvent = new WalledGardenEvent(connMode, network);
            newEvent.setAccumulator(accumulator);
            super.postEvent(newEvent);
        }
    }

    private void raisePreAuth(HttpResponse response, boolean dsLoginAfterAmIon) {
        AmIOnUrlListEvent amIonUrlListEvent = (AmIOnUrlListEvent) super.getPayload();
        WlanNetwork network = (WlanNetwork) amIonUrlListEvent.getNetwork();
        ConnectionMode connMode = amIonUrlListEvent.getConnectionMode();

        // forward the configured and actual response for further processing
        ConfigHttpEvent configHttpEvent = new ConfigHttpEvent(currentUrl.getUrl(), currentUrl.getResponse(), response);
        // Without pre-auth, the event carries a null probe result.
        PreAuthProbeResult probeRes = null;
        if (!preAuthDisabled) {
            // Wait for the probe only for the rest of a 40-second budget measured from onEnter. If
            // 25 s have passed, it waits up to 15000 ms; once past 40 s, the value is negative and
            // await returns at once.
            long timeoutMsec = 40000L -
                    (long) ((System.nanoTime() - startNanos) / 1E6);
            probeRes = preAuthProbe.getProbeResult(timeoutMsec);
        }
        Logger.i(TAG, "Raising PreAuthEvent for Network=", network);
        PreAuthEvent preAuthEvent = new PreAuthEvent(configHttpEvent, probeRes, connMode, network);
        preAuthEvent.setAccumulator(accumulator);
        preAuthEvent.setDSLoginAfterAmIon(dsLoginAfterAmIon);
        super.postEvent(preAuthEvent);
    }

    /**
     * Runs pre-auth processing on a background task and hands its HTTP response to the state
     * thread. probeResult is created first by the task, onFinish fills it, and the latch releases
     * waiters either when no probe is needed or when onFinish runs.
     */
    private class PreAuthProbe implements PreAuthProcessor.PreAuthCallback {

        private PreAuthProcessor preAuthManager;
        private PreAuthProbeResult probeResult;
        /**
         * Null until startProbeThread first runs; while it is null, getProbeResult returns at once
         * without waiting.
         */
        private CountDownLatch probeLatch;

        PreAuthProbe()
        {
            probeResult = null;
            preAuthManager = PreAuthProcessor.getInstance(appContext);
        }

        /**
         * Blocks for up to the given number of milliseconds, then returns whatever result exists.
         * That may be null if the task has not yet created it, or a result without a response if
         * the probe has not finished.
         */
        PreAuthProbeResult getProbeResult(long wait) {
            Logger.i(TAG, "get PreAuthProbeResult with a max timeout=", wait, " MilliSeconds");
            awaitProbeResult(wait);
            return probeResult;
        }

        /**
         * Creates a fresh latch for each entry and starts the task, which decides whether a probe
         * is needed and either starts it or signals at once.
         */
        void startProbeThread(final WlanNetwork network) {
            Logger.i(TAG, "Start initiateProbe Thread for network=", network.ssid);
            Runnable probeTask = new Runnable() {
                @Override
                public void run() {
                    PreAuthNetwork preAuthCfg = null;

                    // Clears the network's pre-auth action and blacklist flag from any earlier run
                    // before deciding again.
                    network.setPreAuthAction(null);
                    network.setBlackListedInPreAuth(false);

                    boolean probeRequired = false;
                    if (network.supportsAuthentication()) {
                        preAuthCfg = preAuthManager.getPreAuthNetworkDefinition(network.ssid);
                        probeRequired = isPreAuthConfigured(preAuthCfg, network);
                    }

                    // Created before the probe starts so that onFinish has an object to fill; it
                    // records whether a probe was needed.
                    probeResult = new PreAuthProbeResult(probeRequired);
                    if (probeRequired) {
                        startPreAuthProbe(preAuthCfg, network);
                    } else {
                        Logger.i(TAG, "PreAuth probe not required");
                        signalProbeDone();
                    }
                }
            };

            // The latch is created before the task starts, so the task's countDown always reaches
            // the latch that waiters use.
            probeLatch = new CountDownLatch(1);
            new BackgroundTask(probeTask, "initiateProbeThread").start();

        }

        /**
         * True exactly when a pre-auth definition exists for the network; the network is used only
         * for logging.
         */
        private boolean isPreAuthConfigured(PreAuthNetwork preAuthCfg, WlanNetwork network) {
            boolean preAuthConfigured = false;

            if (preAuthCfg != null) {
                preAuthConfigured = true;
                Logger.i(TAG, "PreAuth processing is confgured for ", network.ssid);
            }
            return preAuthConfigured;
        }

        /**
         * Starts asynchronous pre-auth processing with the definition's probeResponse flag and
         * login domain; the processor reports back through onFinish on this object.
         */
        private void startPreAuthProbe(PreAuthNetwork preAuthCfg, WlanNetwork network) {
            Logger.d(TAG, "PreAuth probe is required, sending pre-auth probe");
            boolean probeResponse = false;
            String loginDomain = "";
            if (preAuthCfg != null) {
                probeResponse = preAuthCfg.probeResponse;
                loginDomain = preAuthCfg.loginDomain;
            }
            preAuthManager.doPreAuthProcessing(probeResponse, loginDomain, this);
            Logger.i(TAG, "PreAuth probe is started for network=", network.ssid);
        }

        /**
         * Timeouts and interruptions are only logged; callers then go on with whatever result is
         * stored.
         */
        private void awaitProbeResult(long wait) {
            try {
                Logger.d(TAG, "Waiting for Probe Result...");
                if (probeLatch != null) {
                    probeLatch.await(wait, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                Logger.d(TAG, "Waiting for Probe Result Done");
            } catch (InterruptedException ie) {
                Logger.e(TAG, ie);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }

        /**
         * Stores the probe response, if a result exists, before releasing the latch, so waiters
         * see the response once await returns.
         */
        @Override
        public void onFinish(HttpResponse response) {
            if (probeResult != null) {
                probeResult.setHttpResponse(response);
            }
            Logger.i(TAG, "PreAuth probe is completed, Probe result set.");
            signalProbeDone();
        }

        /**
         * Counting down an already-released latch has no effect, so extra signals are harmless.
         */
        private void signalProbeDone() {
            Logger.d(TAG, "Setting ProbeDone Signal");
            if (probeLatch != null) {
                probeLatch.countDown();
            }
        }
    }

    /**
     * OkHttp callback for one test request. Its methods run on OkHttp's thread and share the
     * enclosing state's fields.
     */
    private class AmIOnCallback implements Callback
    {
        private void logResponse(int responseCode, String responseBody, Request okRequest)
        {
            logTrace(okRequest.url().toString(), currentUrl.getUserAgent(), responseBody, responseCode, false, true, System
                    .currentTimeMillis(), traceAccumulator);
        }

        /**
         * True once attemptNo has reached maxAttempts, meaning no retry budget is left.
         */
        private boolean isRetriesExhausted()
        {
            // max attempts includes the initial attempt.
            return attemptNo >= maxAttempts;
        }

        /**
         * A failure counts as a timeout if it is a SocketTimeoutException or if its message,
         * lowercased, contains any of the listed phrases.
         */
        private boolean isTimeout(IOException e) {
            boolean isTimeout = false;
            if (e instanceof SocketTimeoutException) {
                isTimeout = true;
            } else if (e.getMessage() != null) {
                String msg = e.getMessage().toLowerCase();
                if (msg.contains("timed out")
                        || msg.contains("time out")
                        || msg.contains("timedout")
                        || msg.contains("timeout")) {
                    isTimeout = true;
                }
            }
            return isTimeout;
        }

        @Override
        public void onFailure(Call req, IOException e)
        {
            // Failures from a request whose state has already been left are dropped, with no retry
            // and no event.
            if (!isCurrentState()) {
                Logger.e(TAG, "Will not process response as this is not the current state");
                return;
            }
            Logger.e(TAG, "TestAmIOnCallback : onFailure - ", e.getMessage());
            // Timeouts go through onTimeout, where FLT1 networks route the result at once; other
            // I/O errors record a trace with code -1 and go straight to retry-or-fail.
            if (isTimeout(e)) {
                onTimeout();
            } else {
                logResponse(-1, "", req.request());
                retryOrFail();
            }
        }

        @Override
        public void onResponse(Call req, Response response)
        {
            Request okRequest = response.request();
            HttpResponse smcResponse = convertResponse(response);
            int responseCode = smcResponse.getResponseCode();
            String responseBody = smcResponse.getResponseBody();

            // A response is processed if this state is still current, or if the attempt budget is
            // used up, even after the state has changed.
            boolean shouldProcess = (isRetriesExhausted() || isCurrentState());
            if (!shouldProcess) {
                Logger.i(TAG, "ignoring delayed AmIOn test responses");
                Logger.i(TAG, "HttpStatusCode: ", responseCode);
                Logger.i(TAG, "ResponseData: ", responseBody);
                return;
            }

            Logger.i(TAG, String.format("AmIOn test returned Http status code: %d", responseCode));

            logResponse(responseCode, responseBody, okRequest);

            AmIOnUrlListEvent event = (AmIOnUrlListEvent) getPayload();
            WlanNetwork network = (WlanNetwork) event.getNetwork();
            AuthMethod type = network.getAccessType();
            // HTTP 200 checks the body content. A code of zero or less retries, except on FLT1
            // networks.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                processResponse(smcResponse);
            } else if (responseCode <= 0 && !type.equals(AuthMethod.FLT1)) {
                Logger.e(TAG, "amion failed, http status code: " + responseCode);
                retryOrFail();
            } else {
                // Every other status, such as a 302 from a captive portal, is routed as not
                // connected together with the response.
                routeResult(smcResponse, false);
            }
        }
    }
}
