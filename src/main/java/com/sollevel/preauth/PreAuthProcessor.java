package com.sollevel.preauth;

import android.content.Context;

import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.config.ConfigManager;
import com.sollevel.http.HttpCallback;
import com.sollevel.http.HttpClient;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.preauth.model.PreAuthAction;
import com.sollevel.preauth.model.PreAuthCondition;
import com.sollevel.preauth.model.PreAuthNetwork;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AmIOnResponses;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;
import com.sollevel.util.UserAgentProvider;
import com.xml.libxml2.LibXml2Jni;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton class to make http requests to configurable probe targets and process the PreAuth Actions
 * based on response. If the probe response is a gateway landing page this class identifies
 * PreAuthAction(s) to perform by matching the configurable regex and XPath expressions in the PreAuth Config
 * to the response.
 */
public class PreAuthProcessor {

    /**
     * Callback interface
     */
    public interface PreAuthCallback {
        void onFinish(HttpResponse httpResponse);
    }

    /**
     * Inner class to handle the http response of the URL probe.
     * Follows html meta refresh redirects when allowed and notifies the parent class.
     */
    private static class ProbeHandler implements HttpCallback {
        /**
         * A weak reference, so the handler does not keep the processor alive. If the processor is
         * gone, the result is dropped and no callback runs.
         */
        private final WeakReference<PreAuthProcessor> owner;
        private HttpClient httpRequest = null;
        private int redirectCount;
        private boolean allowHtmlRedirect = false;
        private String userAgent;

        public ProbeHandler(PreAuthProcessor proc, boolean allowHtmlRedirect, String userAgent) {
            owner = new WeakReference<>(proc);
            redirectCount = 0;
            this.allowHtmlRedirect = allowHtmlRedirect;
            // A null or empty user agent falls back to the provider's default. The resolved value
            // is reused for any follow-up probe.
            this.userAgent = StringUtils.isNullOrEmpty(userAgent) ? UserAgentProvider.getUserAgent() : userAgent;
            this.httpRequest = new HttpClient(this, this.userAgent);
        }

        HttpClient getRequest() {
            return httpRequest;
        }

        void startRequest(String url, int method, String body) {
            Logger.i("HttpResponseHandler", "PreAuthProcessor http request");
            httpRequest.sendHttpRequest(url, method, body);
        }

        /**
         * Implementation of HttpCallback.httpInterfaceCallback()
         * Extracts the response data from the server and notifies the parent class.
         */
        @Override
        public void httpInterfaceCallback(HttpResponse resp) {
            // The lock is on this handler only. Each probe creates its own handler, so callbacks
            // of different probes are not serialized against each other.
            synchronized (this) {
                String htmlContent = httpRequest.getResponseData();

                if (htmlContent != null) {
                    if (this.allowHtmlRedirect) {
                        GisParser gisParser = new GisParser("HttpResponseHandler");
                        String metarefresh = gisParser.getMetarefreshURL(htmlContent);

                        // A page without a meta refresh ends the chain, and that response goes to
                        // the owner unchanged.
                        if (StringUtils.isNullOrEmpty(metarefresh) || redirectCount >= 3) {
                            forwardResult(httpRequest.getHttpResponse(resp));
                        } else {
                            redirectCount++;
                            followMetaRefresh(metarefresh, httpRequest.getHttpResponse(resp));
                        }

                    } else {
                        forwardResult(httpRequest.getHttpResponse(resp));
                    }
                } else {
                    // No response data: report the failure to the owner
                    PreAuthProcessor proc = owner.get();

                    // A missing body is reported through the callback as onFinish(null).
                    Logger.i("HttpResponseHandler", "Got http error: ", httpRequest.getHttpResponse(resp).getResponseCode(),
                            "URL:", httpRequest.getHttpResponse(resp).getURL());

                    if (proc != null) {
                        proc.notifyFailure();
                    }
                }
            }
        }

        private void forwardResult(HttpResponse resp) {
            PreAuthProcessor proc = owner.get();
            if (proc != null) {
                proc.notifySuccess(resp);
            }
        }

        private void followMetaRefresh(String metarefresh, HttpResponse resp) {
            PreAuthProcessor proc = owner.get();
            String nextUrl = metarefresh;

            if (proc != null) {
                // A relative refresh target, such as a bare path, is resolved against the target
                // URI of the page that contained it.
                if (!metarefresh.toLowerCase(Locale.US).startsWith("http") && !metarefresh.toLowerCase(Locale.US).startsWith("https")) {
                    String tempUri = resp.getTargetUri();
                    if (!StringUtils.isNullOrEmpty(tempUri) && (tempUri.toLowerCase(Locale.US).startsWith("http") || tempUri.toLowerCase(Locale.US).startsWith("https"))) {
                        try {
                            // URI.resolve merges the relative reference with the base by standard
                            // URI rules, keeping the base's scheme and host.
                            nextUrl = new URI(tempUri).resolve(metarefresh).toURL().toString();

                            proc.sendProbe(nextUrl, allowHtmlRedirect, userAgent, redirectCount);
                            return;
                        } catch (URISyntaxException ex) {
                            Logger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
                        } catch (MalformedURLException ex) {
                            Logger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
                        } catch (Exception ex) {
                            Logger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
                        }
                    }

                    // A relative target that cannot be resolved, because there is no absolute base
                    // or parsing failed, is reported as a failure and the page is not forwarded.
                    proc.notifyFailure();

                } else {
                    proc.sendProbe(nextUrl, allowHtmlRedirect, userAgent, redirectCount);
                }
            }
        }
    }

    /**
     * Pairs the SSID and BSSID of the network under evaluation for logging and for keying the
     * collected actions.
     */
    private class NetworkTarget {
        String ssid;
        String bssid;

        NetworkTarget(String ssid, String bssid) {
            this.ssid = ssid;
            this.bssid = bssid;
        }
    }

    private static Context appContext;
    private static PreAuthProcessor instance = null;
    private PreAuthCallback callback;

    private int targetIndex;
    private AmIOnEntry currentTarget;
    private boolean useProbeResponse = true;
    /**
     * Rebuilt for each evaluated response. At most one action is stored, because collection stops
     * at the first satisfied criteria.
     */
    private HashMap<String, ArrayList<PreAuthAction>> satisfiedActions = new HashMap<>();
    /**
     * Caches condition results for the current response, so a condition named in several
     * passcriteria is evaluated only once per page.
     */
    private HashMap<String, Boolean> evaluatedConditions = new HashMap<>();

    private PreAuthProcessor(Context context) {
        appContext = context;
    }

    private String nextProbeUrl() {
        String url;
        ArrayList<AmIOnEntry> targets = ConfigManager.getInstance(appContext).getAmIOnList();
        if (targets.size() > 0) {
            useProbeResponse = true;
            // Round-robin: with 3 targets, successive calls use entries 0, 1, 2, 0, and so on.
            // currentTarget records the chosen entry for processResponse.
            currentTarget = targets.get(targetIndex++ % targets.size());
            url = currentTarget.getUrl();
        } else {
            // No probe targets configured: use the URL from the amion section
            url = ConfigManager.getInstance(appContext).getAmIOnUrl();
            // processResponse then compares against the amion response instead of a per-target
            // response.
            useProbeResponse = false;
        }
        return url;
    }

    public PreAuthNetwork getPreAuthNetworkDefinition(String ssid) {
        return ConfigManager.getInstance(appContext).getPreAuthNetwork(ssid);
    }

    private ArrayList<PreAuthAction> getActionsForNetwork(String ssid) {
        // Check configuration and return null if not configured
        PreAuthNetwork networkConfig = getPreAuthNetworkDefinition(ssid);

        if (networkConfig == null) {
            return null;
        }

        // Return the actions collected for a satisfied passcriteria
        return satisfiedActions.get(ssid);
    }

    private void notifySuccess(HttpResponse result) {
        if (callback != null) {
            Logger.i("PreAuthProcessor", "PreAuth probe success!");
            callback.onFinish(result);
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onFinish(null);
        }
    }

    private void processResponse(PreAuthNetwork network, NetworkTarget target, String response) {
        // compare response from network
        String expectedResponse;

        if (useProbeResponse) {
            // This is the target chosen by the most recent nextProbeUrl call.
            expectedResponse = currentTarget.getResponse();
        } else {
            expectedResponse = AmIOnResponses.getAmIOnResponse();
        }

        Logger.logDiagInfo("PreAuthProcessor", "SSID:", target.ssid, "BSSID:", target.bssid, "Gateway landing page: ", response);

        // If expectedResponse has been found, there is Internet access
        if (response.contains(expectedResponse)) {
            Logger.i("PreAuthProcessor", "Internet is reachable");
            satisfiedActions.clear();
        } else {
            Logger.i("PreAuthProcessor", "Received gateway landing page");
            // Evaluate the passcriteria and build list of actions to be performed
            collectSatisfiedActions(network, target, response);
        }
    }

    private void sendProbe(String url, boolean allowHtmlRedirect, String userAgent) {
        sendProbe(url, allowHtmlRedirect, userAgent, 0);
    }

    private void sendProbe(String url, boolean allowHtmlRedirect, String userAgent, int redirectCount) {
        ProbeHandler httpHandler = new ProbeHandler(this, allowHtmlRedirect, userAgent);
        httpHandler.redirectCount = redirectCount;

        // HTTP redirects are followed by the client itself. HTML meta refresh is handled by
        // ProbeHandler.
        httpHandler.getRequest().setAllowHtmlRedirect(allowHtmlRedirect);
        httpHandler.getRequest().setFollowHttpRedirects(true);
        // The body is not logged by the client. processResponse logs it through logDiagInfo
        // instead.
        httpHandler.getRequest().setLogResponseData(false);
        httpHandler.startRequest(url, 0, "");
    }

    private void startProbing(boolean allowHtmlRedirect, String userAgent) {
        sendProbe(nextProbeUrl(), allowHtmlRedirect, userAgent);
    }

    private boolean evaluateCondition(PreAuthCondition condition, String response) {
        boolean result = false;

        try {
            // The type is matched case-insensitively. An unknown type logs a warning and counts as
            // false.
            String type = condition.type.toLowerCase(Locale.US);

            if (type.equalsIgnoreCase("regex")) {
                result = matchesRegex(condition.value, condition.state, response);
            } else if (type.equalsIgnoreCase("xpath")) {
                result = matchesXml(condition.expression, condition.state, condition.value, response);
            } else {
                Logger.w("PreAuthProcessor", "Invalid conditionType:", type);
            }
        } catch (Exception ex) {
            Logger.e("PreAuthProcessor", ex.getMessage());
        }

        return result;
    }

    /**
     * Searches a pattern in the response to a probe
     *
     * @param pattern  regex expression to search in the response
     * @param value
     * @param response String to search in
     * @return true if the pattern is found, false otherwise or on error
     */
    private boolean matchesRegex(String pattern, String value, String response) {
        boolean matches = false;

        try {
            // The pattern is compiled on every call. An invalid pattern throws, is caught, and
            // counts as no match.
            Pattern p = Pattern.compile(pattern);
            // Search for pattern in the response
            Matcher m = p.matcher(response);
            // find() succeeds on a match anywhere in the response, not only on a match of the
            // whole text.
            matches = m.find();
        } catch (Exception ex) {
            Logger.e("PreAuthProcessor", ex.getMessage());
        }

        return matches;
    }

    /**
     * Performs an XPath query on the response to a probe
     *
     * @param expression XPath expression to evaluate
     * @param state      "exists" or "matches"
     * @param value      value the node must have for "matches"
     * @param response   String to evaluate from
     * @return true if the xpath evaluates to true i.e. an element with this expression exists
     */
    private boolean matchesXml(String expression, String state, String value, String response) {
        boolean matches = false;

        try {
            // Perform simple check to see if element with this expression exists
            if (state.equalsIgnoreCase("exists")) {
                // The state is compared case-insensitively. Any state other than "exists" or
                // "matches" yields false.
                matches = LibXml2Jni.getIsHtmlNodeExists(response, expression);
            } else if (state.equalsIgnoreCase("matches")) {
                matches = LibXml2Jni.getIsHtmlNodeWithValueExists(response, expression, value);
            } else {
                Logger.w("PreAuthProcessor", "Invalid condition state:", state);
            }
        } catch (Exception ex) {
            Logger.e("PreAuthProcessor", ex.getMessage());
        }

        return matches;
    }

    /**
     * Each token is a configured condition name or an operator. For example, "c1.AND.c2" with c1
     * true and c2 false becomes "true AND false", which is false. A token that is neither fails
     * the whole criteria before evaluation.
     */
    private boolean evaluatePassCriteria(String[] passCriteria, String response) {
        Boolean passed = true;
        ArrayList<String> passCriteriaList = new ArrayList<>();

        for (String token : passCriteria) {
            // Condition names are looked up before operators, so a condition named like an
            // operator is used as a condition.
            PreAuthCondition condition = ConfigManager.getInstance(appContext).getPreAuthCondition(token);

            if (condition != null) {
                Boolean evaluationResult = false;

                if (evaluatedConditions.containsKey(token)) {
                    evaluationResult = evaluatedConditions.get(token);
                } else {
                    evaluationResult = evaluateCondition(condition, response);
                    evaluatedConditions.put(token, evaluationResult);
                }

                passCriteriaList.add(evaluationResult.toString());

                Logger.i("PreAuthProcessor", "Condition: ", token, " evaluationResult: ", evaluationResult.toString());
            } else if (ExpressionEvaluator.isOperator(token)) {
                passCriteriaList.add(token);
            } else {
                //If there is no condition in the list for this passCriteria then we can't evaluate it.
                passed = false;
                Logger.w("PreAuthProcessor", "Invalid Passcriteria token, evaluation will fail, Invalidtoken: ", token);
                break;
            }
        }

        // Every token is a known condition or operator. Evaluate criteria.
        if (passed) {
            String[] criteria = passCriteriaList.toArray(new String[passCriteriaList.size()]);
            passed = ExpressionEvaluator.evalInfix(criteria);
        }

        return passed;
    }

    private void collectSatisfiedActions(PreAuthNetwork network, NetworkTarget target, String response) {
        // Collect actions with predicate evaluations that equate to true
        satisfiedActions.clear();
        evaluatedConditions.clear();
        for (PreAuthAction action : network.actions) {
            String passCriteria = action.passCriteria;
            // The split is on a literal dot. String.split never returns null, and an empty
            // passCriteria gives one empty token.
            String[] tokens = passCriteria.split("\\.");

            // tokens[] should not be null but check just in case

            if (tokens == null) {
                continue;
            }
            Boolean result = evaluatePassCriteria(tokens, response);
            Logger.i("PreAuthProcessor", "PassCriteria: ", passCriteria, " CriteriaSatisfied: ", result.toString());
            // The first action whose criteria holds wins, and later actions are not evaluated. The
            // order of network.actions therefore sets the priority.
            if (result) {
                ArrayList<PreAuthAction> networkActions = satisfiedActions.get(target.bssid);

                if (networkActions != null) {
                    networkActions.add(action);
                } else {
                    networkActions = new ArrayList<>();
                    networkActions.add(action);
                }

                // Allow only one action to be executed per network.
                satisfiedActions.put(network.ssid, networkActions);

                // action added to list, exit loop.
                break;
            }
        }
    }


    /**
     * The first caller's context is stored in a static field and kept. Later calls ignore their
     * argument.
     */
    public static PreAuthProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new PreAuthProcessor(context);
        }

        return instance;
    }

    public void doPreAuthProcessing(boolean allowHtmlRedirect, String userAgent, PreAuthCallback callback) {
        // The callback is replaced on each call. A probe still in flight reports to whichever
        // callback is current when it finishes.
        this.callback = callback;
        startProbing(allowHtmlRedirect, userAgent);
    }

    /**
     * Returns the first PreAuth action whose passcriteria is satisfied by the response,
     * or null if there is none or on error.
     * @param ssid
     * @param bssid
     * @param response
     * @return
     */
    public PreAuthAction getPreAuthAction(String ssid, String bssid, HttpResponse response) {
        PreAuthAction action = null;

        try {
            PreAuthNetwork networkDefinition = getPreAuthNetworkDefinition(ssid);

            // Returns null for an unconfigured network or for the null response sent on probe
            // failure.
            if (networkDefinition == null || response == null) {
                return null;
            }

            NetworkTarget target = new NetworkTarget(ssid, bssid);
            // Actions are collected only when the expected response text is absent, meaning the
            // page is a gateway landing page.
            processResponse(networkDefinition, target, response.getResponseBody());
            ArrayList<PreAuthAction> actions = getActionsForNetwork(target.ssid);

            if (actions != null && actions.size() > 0) {
                action = actions.get(0);
            }
        } catch (Exception ex) {
            Logger.e("PreAuthProcessor", "getPreAuthAction:", ex.getMessage());
        }

        return action;
    }
}
