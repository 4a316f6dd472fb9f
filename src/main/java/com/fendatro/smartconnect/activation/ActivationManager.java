/*
 * Runs device activation as a small state machine and reports progress and errors to an Android
 * Handler as Message codes. A start event carrying the activation type, URL and token moves the
 * machine from idle into the request state. That state builds a JSON body of credential, device,
 * product, SDK and Devicescape sections, POSTs it with OkHttp and parses the reply with Gson. A
 * "SUCCESS" status posts a download event: each listed resource is fetched into the private
 * "Profile_update" directory, decompressed if marked, and handed to ProfileDataManager. On success
 * a done event stores the principal's credentials, the Devicescape registration flag, the client
 * ID and the activated state. The handler and stateMachine fields are set by startTokenActivation
 * before the first event is posted, and sendMessage and the post helpers depend on both.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fendatro.smartconnect.credential.Credential;
import com.openmobile.proguard.NonObfuscateable;
import com.sollevel.R;
import com.sollevel.auth.devicescape.DevicescapeManager;
import com.sollevel.auth.devicescape.DsRegData;
import com.sollevel.config.ActivationSettings;
import com.sollevel.config.ClientConfig;
import com.sollevel.config.ConfigManager;
import com.sollevel.config.ResourceDownloader;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.profile.ProfileDataManager;
import com.sollevel.util.DeviceUtils;
import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the entire activation flow, responsible for sending the activation
 * request to sdk server and receive the response and process it.
 */
class ActivationManager {

    /**
     * Tag for outer-class logging; it is also passed to each ActivationStateMachine, whose states
     * log under their own label.
     */
    private static String logTag = "OM.ActivationManager";

    /**
     * Lazily created by getInstance and then reused for every later activation.
     */
    private static ActivationManager instance;

    private final Context context;

    /**
     * Replaced by startTokenActivation on each run. postRequestStart, postResponseDownload and
     * postRequestDone post to whichever machine is current.
     */
    private ActivationStateMachine stateMachine;

    private ProfileDataManager profileDataManager;

    /**
     * ActivationSettings singleton. RequestDoneState writes the principal's prefix, user name,
     * domain, password and dynamic credential data into it.
     */
    private ActivationSettings credentialManager;

    /**
     * Receives every status Message from the states. It is assigned in startTokenActivation before
     * any event is posted, so sendMessage can use it from the first state entry.
     */
    private Handler handler;

    /**
     * ClientConfig singleton. buildLoginBody reads the SDK key from it, and RequestDoneState
     * records the activated state in it.
     */
    private ClientConfig sdkKeyManager;

    /**
     * Selects which request builder ActivationRequestProgressState.onEnter calls. The switch there
     * gives each constant its own post method.
     */
    private enum ActivationType {
        TOKEN,
        CREDENTIAL,
        OPENID,
        VOUCHER
    }

    /**
     * ResponseDownloadState acts only on ACTIVATION. An UPDATE payload falls to the default
     * branch, so nothing is downloaded and no message is sent.
     */
    private enum DownloadType {
        ACTIVATION,
        UPDATE
    }

    /**
     * Looks up the three singletons once, so every activation run uses the same instances.
     */
    private ActivationManager(Context context) {
        this.context = context;
        profileDataManager = ProfileDataManager.getInstance(context);
        credentialManager = ActivationSettings.getInstance(context);
        sdkKeyManager = ClientConfig.getInstance(context);
    }


    /**
     * The context from the first call is kept for the life of the instance. Arguments passed to
     * later calls are ignored.
     */
    public static ActivationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActivationManager(context);
        }
        return instance;
    }

    /**
     * Filled by Gson from the reply's "profile" object, matching JSON keys to these field names,
     * so renaming a field changes which key is read.
     */
    public static class Profile implements NonObfuscateable {

        private String customerId;

        private String profileId;

        private String profileVersion;

        private String pin;

        /**
         * Read from the JSON key "jobdata" (lowercase d). ResponseDownloadState follows profile to
         * jobdata to resources to decide what to download.
         */
        private JobData jobdata;

        public String getCustomerId() {
            return customerId;
        }

        public String getProfileId() {
            return profileId;
        }

        public String getProfileVersion() {
            return profileVersion;
        }

        public String getPin() {
            return pin;
        }

        JobData getJobData() {
            return jobdata;
        }
    }

    /**
     * Its dialerId is stored through ClientConfig.setClientID when activation completes.
     */
    public static class ClientInfo implements NonObfuscateable {
        private String dialerId;

        public String getDialerId() {
            return dialerId;
        }
    }

    public static class JobData implements NonObfuscateable {

        private String date;

        private String id;

        private String initiatedBy;

        /**
         * Each entry is downloaded in order. A null or empty list skips the download loop but
         * still runs processDownloadedData.
         */
        private List<Resource> resources;

        private String service;

        private String statusRequired;

        public String getDate() {
            return date;
        }

        public String getID() {
            return id;
        }

        public String getInitiatedBy() {
            return initiatedBy;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public String getService() {
            return service;
        }

        public String getStatusRequired() {
            return statusRequired;
        }
    }

    /**
     * Describes one downloadable file. name is compared exactly against "Directory", "Policy" and
     * "Profile". compressed must be exactly "true" to trigger decompression. Spaces in url are
     * encoded before download.
     */
    public static class Resource implements NonObfuscateable {

        private String compressed;

        private String direction;

        private String encrypted;

        private String name;

        private String signed;

        private String url;

        String getCompressed() {
            return compressed;
        }

        public String getDirection() {
            return direction;
        }

        public String getEncrypted() {
            return encrypted;
        }

        public String getName() {
            return name;
        }

        public String getSigned() {
            return signed;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Gson target for the "principal" object. RequestDoneState copies every field into
     * ActivationSettings.
     */
    public static class Principal implements NonObfuscateable {

        private String prefix;

        private String userName;

        private String password;

        private String domain;

        private String credType;

        private String authToken;

        private String activationEmail;

        private String secret;


        public String getPrefix() {
            return prefix;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

        public String getDomain() {
            return domain;
        }

        String getCredType() {
            return credType;
        }

        String getAuthToken() {
            return authToken;
        }

        public String getActivationEmail() {
            return activationEmail;
        }

        String getSecret() {
            return secret;
        }
    }

    /**
     * Devicescape registration outcome. A status equal to "OK", ignoring case, marks the device as
     * registered in RequestDoneState.
     */
    public static class DSRegisterResponse implements NonObfuscateable {

        private String status;

        private int errCode;

        private String errMsg;

        int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Top-level Gson target for activation replies. onEnter requires status to equal "SUCCESS"
     * exactly before the download step starts.
     */
    public static class ActivationResponse implements NonObfuscateable {

        private String status;

        private Profile profile;

        private Principal principal;

        private DSRegisterResponse dsRegisterResponse;

        private ClientInfo clientInfo;

        public ClientInfo getClientInfo() {
            return clientInfo;
        }


        DSRegisterResponse getDSRegisterResponse() {
            return dsRegisterResponse;
        }

        Principal getPrincipal() {
            return principal;
        }

        public Profile getProfile() {
            return profile;
        }

        public String getStatus() {
            return status;
        }
    }


    /**
     * Wires the five states and the three transitions. Each event's payload is read by the target
     * state's onEnter.
     */
    public class ActivationStateMachine extends StateMachine {

        private IdleState mIdleState;

        private ActivationRequestProgressState mRequestProgressState;

        private ResponseDownloadState mResponseDownlodState;

        private RequestDoneState mRequestDoneState;

        private ExitState mExitState;

        public ActivationStateMachine(Context context, String logTag) {
            super(context, "ActivationStateMachine", logTag);
            // The machine is started inside the constructor, so it is already running when
            // startTokenActivation posts the first event.
            super.start();
        }

        @Override
        protected void createStates() {
            mIdleState = new IdleState(this);
            mRequestProgressState = new ActivationRequestProgressState(this);
            mResponseDownlodState = new ResponseDownloadState(this);
            mRequestDoneState = new RequestDoneState(this);
            mExitState = new ExitState(this);
        }

        @Override
        public State getFinalState() {
            return mExitState;
        }

        @Override
        public State getInitialState() {
            return mIdleState;
        }

        /**
         * Three transitions form a straight chain: idle, then request, then download, then done.
         * Events are matched by class, and a fresh machine is built for each startTokenActivation
         * call.
         */
        @Override
        protected void initializeTransitionTable() {
            addTransition(ActivationRequestStartEvent.class, mIdleState, mRequestProgressState);
            addTransition(ResponseDownloadEvent.class, mRequestProgressState, mResponseDownlodState);
            addTransition(ActivationRequestDoneEvent.class, mResponseDownlodState, mRequestDoneState);
        }

        /**
         * Accepts exactly the three registered event classes. Matching uses Class.equals, so
         * subclasses of these events and any other event class return false.
         */
        @Override
        protected boolean onEvent(StateMachineEvent event) {
            boolean result = false;
            Class<?> eventClass = event.getClass();
            if (eventClass.equals(ActivationRequestStartEvent.class)) {
                result = onActivationRequestStart();
            } else if (eventClass.equals(ResponseDownloadEvent.class)) {
                result = onResponseDownloadEvent();
            } else if (eventClass.equals(ActivationRequestDoneEvent.class)) {
                result = onRequestDone();
            }
            return result;
        }

        private boolean onActivationRequestStart() {
            return true;
        }

        private boolean onResponseDownloadEvent() {
            return true;
        }

        private boolean onRequestDone() {
            return true;
        }
    }

    class ActivationState extends State {

        public ActivationState(String label, StateMachine stateMachine) {
            super(label, stateMachine);
        }
    }


    class IdleState extends ActivationState {

        public IdleState(StateMachine stateMachine) {
            super("IdleState", stateMachine);
        }
    }

    /**
     * Sends the activation request. It either posts a ResponseDownloadEvent on success or reports
     * the failure to the handler.
     */
    private class ActivationRequestProgressState extends ActivationState {

        // set when a voucher request has already reported its failure to the handler
        private boolean voucherFailureReported;

        ActivationRequestProgressState(StateMachine stateMachine) {
            super("ActivationRequestProgressState", stateMachine);
        }

        /**
         * Sends code 1, runs the request chosen by the payload's type, then turns the result into
         * the next event or an error code. For example, a reply with status "DENIED" is sent as
         * code -1 with text "DENIED", while a network failure leaves response null and is sent as
         * -2.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            Logger.i(label, "ActivationRequestProgressState.onEnter");
            // Sent before any network work, so the handler hears of the request phase even if the
            // request later fails.
            sendMessage(1, null);
            Payload payload = super.getPayload();
            if (payload != null && payload instanceof ActivationRequestPayload) {
                ActivationRequestPayload activationRequestPayload = (ActivationRequestPayload) payload;
                ActivationResponse response = null;
                switch (activationRequestPayload.getActivationType()) {

                    case CREDENTIAL:
                        response = postCredentialRequest(activationRequestPayload);
                        break;
                    case TOKEN:
                        response = postTokenRequest(activationRequestPayload);
                        break;
                    case OPENID:
                        response = postOpenIdTokenRequest(activationRequestPayload);
                        break;
                    case VOUCHER:
                        response = postVoucherRequest(activationRequestPayload);
                        // The voucher path may already have sent its own error code. Returning
                        // here keeps a second -2 message from following it when the response is
                        // null.
                        if (voucherFailureReported) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                if (response != null) {
                    String status = response.getStatus();
                    if (!StringUtils.isNullOrEmpty(status)) {
                        // Exact, case-sensitive match. Any other non-empty status is passed to the
                        // handler as the message text with code -1. A response whose status is
                        // null or empty is reported as -2.
                        if (status.equals("SUCCESS") ) {
                            // Moves the machine into ResponseDownloadState with the parsed
                            // response as that state's payload.
                            postResponseDownload(DownloadType.ACTIVATION, response);
                        } else {
                            Logger.e(label, "Activation failed because of " + status);
                            sendMessage(-1, status);
                        }
                    } else {
                        Logger.e(label, "Activation failed because of missing status");
                        sendMessage(-2, "UNKNOWN_ERROR");
                    }
                } else {
                    // Reached when postJson failed or returned an empty body, or Gson could not
                    // parse the reply.
                    Logger.e(label, "Activation failed because of unknow error");
                    sendMessage(-2, "UNKNOWN_ERROR");
                }
            }
        }

        @Override
        public void onExit() {
            super.onExit();
        }

        /**
         * Posts an "email"-type login body with a 60-second connect and read timeout. It returns
         * null when the body is empty or cannot be parsed.
         */
        private ActivationResponse postCredentialRequest(ActivationRequestPayload payload) {
            String url = payload.getUrl();
            Credential cred = payload.getCredential();
            JSONObject data = buildCredentialRequest(cred);
            ActivationResponse response = null;
            int timeOut = 60;
            String activationResponse = postJson(url, data.toString(), timeOut);
            if (!StringUtils.isNullOrEmpty(activationResponse)) {
                response = parseActivationResponse(activationResponse);
            }
            return response;
        }

        /**
         * Same flow as the credential request, but the body is built with activation type "token"
         * and the payload's token.
         */
        private ActivationResponse postTokenRequest(ActivationRequestPayload payload) {
            String url = payload.getUrl();
            String token = payload.getToken();
            JSONObject data = buildTokenRequest(token);
            ActivationResponse response = null;
            int timeOut = 60;
            String activationResponse = postJson(url, data.toString(), timeOut);
            if (!StringUtils.isNullOrEmpty(activationResponse)) {
                response = parseActivationResponse(activationResponse);
            }
            return response;
        }


        /**
         * Uses activation type "openid" and a longer 90-second timeout than the other login
         * requests.
         */
        private ActivationResponse postOpenIdTokenRequest(ActivationRequestPayload payload) {
            String url = payload.getUrl();
            String token = payload.getToken();
            JSONObject data = buildOpenIdRequest(token);
            ActivationResponse response = null;
            int timeOut = 90;
            String activationResponse = postJson(url, data.toString(), timeOut);
            if (!StringUtils.isNullOrEmpty(activationResponse)) {
                response = parseActivationResponse(activationResponse);
            }
            return response;
        }

        /**
         * Redeems a voucher, then activates with the token returned in the reply. Whenever it
         * reports a failure itself, it sets voucherFailureReported so onEnter stops. Example:
         * status "VOUCHER_EXPIRED" with a message sends code 206 with that message and returns
         * null.
         */
        private ActivationResponse postVoucherRequest(ActivationRequestPayload payload) {
            // Cleared on every call because the state object is kept for the machine's lifetime,
            // so a flag from an earlier run would otherwise suppress reporting.
            voucherFailureReported = false;
            int timeOut = 60;
            String url = payload.url;
            VoucherData voucherData = payload.getVoucherData();

            // Rejects an empty voucher with code 210 before any network call is made.
            if (StringUtils.isNullOrEmpty(voucherData.getVoucher())) {
                Logger.e("Voucher is empty");
                sendMessage(210, "Voucher cannot be empty");
                voucherFailureReported = true;
                return null;
            }

            ActivationResponse activationResponse = null;
            String data = buildVoucherBody(voucherData);
            Logger.v(label, "Post param", data);

            String voucherActivationResponse = postJson(url, data, timeOut);
            if (!StringUtils.isNullOrEmpty(voucherActivationResponse)) {

                VoucherResponse voucherResponse = parseVoucherResponse(voucherActivationResponse);

                try {
                    if (voucherResponse != null) {
                        String status = voucherResponse.getStatus();
                        if (!StringUtils.isNullOrEmpty(status)) {
                            Logger.i(label, "Voucher Status:", status);

                            // Unlike the exact "SUCCESS" check in onEnter, the voucher status is
                            // matched ignoring case, so "SUCCESS" and "success" both pass.
                            if (status.equalsIgnoreCase("Success")) {
                                ConfigManager configManager = ConfigManager.getInstance(appContext);
                                // Without an ACA token the result stays null and no failure flag
                                // is set, so onEnter reports -2 UNKNOWN_ERROR.
                                if (!StringUtils.isNullOrEmpty(voucherResponse.getAcaToken())) {
                                    Logger.i(label, "Token is not empty. Proceeding with Token Activation.");
                                    // The second request goes to the configured SDK activation
                                    // server URL, not to the voucher URL in the payload.
                                    String acaResponse = sendTokenRequest(configManager.getSdkActivationServerURL(), voucherResponse.getAcaToken());
                                    if (!StringUtils.isNullOrEmpty(acaResponse)) {
                                        activationResponse = parseActivationResponse(acaResponse);
                                    }
                                }
                            } else {
                                String message = voucherResponse.getMessage();
                                Logger.e(label, "Activation failed because of " + message);
                                sendMessage(getErrorCode(status), message);
                                voucherFailureReported = true;
                            }
                        } else {
                            Logger.e(label, "Activation failed because of redeem failed");
                            sendMessage(211, "REDEEM FAILED");
                            voucherFailureReported = true;
                        }
                    } else {
                        Logger.e(label, "Activation failed because of unknown error");
                        sendMessage(-1, "UNKNOWN_ERROR");
                        voucherFailureReported = true;
                    }
                } catch (Exception ex) {
                    Logger.e(label, "Exception Occured due to:", ex.getMessage());
                }
            }
            return activationResponse;
        }


        /**
         * Builds the same "token" body as postTokenRequest and posts it with a 60-second timeout,
         * returning the raw body string.
         */
        private String sendTokenRequest(String url, String token) {
            JSONObject data = buildTokenRequest(token);
            return postJson(url, data.toString(), 60);
        }

        /**
         * Builds a new OkHttpClient with equal connect and read timeouts and sends a synchronous
         * POST of the data as UTF-8 JSON. The body text is returned whatever the HTTP status, so
         * an error page is handed to the parsers. It returns null on IOException or when there is
         * no body.
         */
        private String postJson(String url, String data, int timeout) {
            String response = null;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-OM-ACA-Key", "YOUR_ACA_KEY")
                    .post(body)
                    .build();
            try {
                Response okHttpResponse = client.newCall(request).execute();
                if (okHttpResponse != null) {
                    ResponseBody responseBody = okHttpResponse.body();
                    if(responseBody!=null){
                        response = responseBody.string();
                    }
                }
            } catch (IOException e) {
                Logger.e(label, e.getMessage());
            }
            return response;

        }

        /**
         * Returns null for malformed JSON. Well-formed JSON with unexpected keys yields an object
         * whose fields are left null.
         */
        private ActivationResponse parseActivationResponse(String JsonResponse) {
            ActivationResponse response = null;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(JsonResponse, ActivationResponse.class);
            } catch (JsonSyntaxException e) {
                Logger.e(label, e.getMessage());
            }
            return response;
        }

        /**
         * Same parsing contract as parseActivationResponse, for the voucher reply shape.
         */
        private VoucherResponse parseVoucherResponse(String JsonResponse) {
            VoucherResponse response = null;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(JsonResponse, VoucherResponse.class);
            } catch (JsonSyntaxException e) {
                Logger.e(label, e.getMessage());
            }
            return response;
        }


        /**
         * Any exception from DevicescapeManager is logged and gives null, and buildLoginBody then
         * sends the dsRequest section without values.
         */
        private DsRegData fetchDsRegData() {

            DsRegData dsRegData = null;
            try {
                DevicescapeManager dsManager = new DevicescapeManager(appContext);
                Logger.d(label, "Getting DSReg data start...");
                dsRegData = dsManager.getDSRegData("", "");
                Logger.d(label, "DSReg data End...");
            } catch (Exception e) {
                Logger.e(label, e.getMessage());
            }
            return dsRegData;
        }

        /**
         * Builds the voucher redemption body from the voucher data, the package name and the SDK
         * key. If a JSONException occurs, the keys added so far are still returned.
         */
        private String buildVoucherBody(VoucherData voucherData) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("appId", appContext.getPackageName());
                postData.put("customer", voucherData.getCompanyId());
                postData.put("emailaddress", voucherData.getEmail());
                postData.put("firstName", voucherData.getFirstName());
                postData.put("lastName", voucherData.getLastName());
                postData.put("targetplatform", "Android");
                postData.put("voucher", voucherData.getVoucher());
                postData.put("key", ClientConfig.getInstance(appContext).getSDKKey());
            } catch (JSONException ex) {
                Logger.e(label, "");

            }
            return postData.toString();
        }

        /**
         * The three builders differ only in the activationType label ("email", "token" or
         * "openid") and in whether a credential or a token fills credentialsInfo.
         */
        private JSONObject buildCredentialRequest(Credential credential) {
            return buildLoginBody("email", credential, "");
        }

        private JSONObject buildTokenRequest(String accessToken) {
            return buildLoginBody("token", null, accessToken);
        }

        private JSONObject buildOpenIdRequest(String token) {
            return buildLoginBody("openid", null, token);
        }

        /**
         * Collects the SDK key, package name, default locale, string resources, device id and
         * build fields, adds Devicescape data when available, and delegates to buildPostData. It
         * calls fetchDsRegData on every invocation.
         */
        private JSONObject buildLoginBody(String activationType, Credential credential, String token) {

            String sdkKey = sdkKeyManager.getSDKKey();
            String appId = appContext.getPackageName();
            String locale = Locale.getDefault().toString();
            String platform = "Android";
            String name = appContext.getString(R.string.entity_name);

            String version = appContext.getString(R.string.ipass_internal_version_number);
            String configurationVersion = appContext.getString(R.string.ipass_configuration_version);

            String guid = DeviceUtils.getSecuredDeviceId(appContext);
            // Manufacturer and model are XML-escaped before being placed in JSON.
            String manufacturer = StringUtils.XmlEscape(Build.MANUFACTURER);
            String model = StringUtils.XmlEscape(Build.MODEL);
            String serialNumber = Build.SERIAL;

            String dsType = null;
            String encKey = null;
            String uuid = null;
            String sig = null;
            String countryCode = null;

            // Each field is URL-decoded in turn. If one decode throws, the fields decoded before
            // it keep their values and the rest stay null.
            DsRegData dsRegData = fetchDsRegData();
            if (dsRegData != null) {
                try {
                    dsType = URLDecoder.decode(dsRegData.type, "UTF-8");
                    encKey = URLDecoder.decode(dsRegData.encKey, "UTF-8");
                    uuid = URLDecoder.decode(dsRegData.uuid, "UTF-8");
                    sig = URLDecoder.decode(dsRegData.sig, "UTF-8");
                    countryCode = URLDecoder.decode(dsRegData.countryCode, "UTF-8");

                } catch (Exception e) {
                    Logger.e(label, e.getMessage());
                }
            }

            // The domain is logged only when a credential with a non-empty domain is present.
            if (credential == null || StringUtils.isNullOrEmpty(credential.getDomain())) {
                Logger.i(label, "Guid = ", guid, ",  Manufacturer = ", manufacturer, ",  Model = ", model);
            } else {
                Logger.i(label, "Guid = ", guid, ", Domain = ", credential.getDomain(), ",  Manufacturer = ", manufacturer, ",  Model = ", model);
            }

            return buildPostData(guid, sdkKey, appId, locale, platform, name, version, manufacturer,
                    model, serialNumber, activationType, credential, token, dsType, encKey, uuid, sig, countryCode, configurationVersion);
        }

        /**
         * Assembles the five top-level sections in a fixed order. A JSONException stops adding the
         * remaining sections, and the partial object is still returned.
         */
        private JSONObject buildPostData(String guid, String sdkKey, String appId, String locale,
                                         String platform, String productName, String version,
                                         String manufacturer, String model, String serialNumber,
                                         String activationType, Credential credential,
                                         String accessToken, String dsType, String encKey, String uuid,
                                         String sig, String countryCode, String configVersion) {
            JSONObject postData = new JSONObject();
            try {
                JSONObject credentialsInfo = buildCredentialsInfo(credential, accessToken);
                postData.put("credentialsInfo", credentialsInfo);

                JSONObject deviceInfo = buildDeviceInfo(guid, manufacturer, model, serialNumber);
                postData.put("deviceInfo", deviceInfo);

                JSONObject productInfo = buildProductInfo(locale, platform, productName, version, configVersion);
                postData.put("productInfo", productInfo);

                JSONObject sdkInfo = buildSdkInfo(sdkKey, appId, activationType);
                postData.put("sdkInfo", sdkInfo);

                JSONObject dsRequest = buildDsRequest(dsType, encKey, uuid, sig, countryCode);
                postData.put("dsRequest", dsRequest);
            } catch (JSONException e) {
                Logger.e(label, "Error in getPostData: ", e.getMessage());
            }
            return postData;
        }
    }

    /**
     * Downloads the resources listed in the activation response into the profile update
     * directory and processes the downloaded data.
     */
    private class ResponseDownloadState extends ActivationState {

        ResponseDownloadState(StateMachine stateMachine) {
            super("ResponseDownloadState", stateMachine);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            Logger.i(label, "ActivationResponseDownloadState.onEnter");
            // Tells the handler the download phase has begun before any file work starts.
            sendMessage(2, null);
            Payload payload = super.getPayload();
            if (payload != null && payload instanceof ResponseDownloadPayload) {
                ResponseDownloadPayload responseDownloadPayload = (ResponseDownloadPayload) payload;
                // getDir creates the private "Profile_update" directory if it is absent. This
                // helper is then used to wipe and recreate it.
                FileHelper updateHelper = new FileHelper(appContext.getDir("Profile_update", Context.MODE_PRIVATE).toString());
                DownloadType downloadType = responseDownloadPayload.getResponseDownloadType();
                ActivationResponse activationResponse = responseDownloadPayload.getActivationResponse();
                boolean prgFound = false;
                boolean polFound = false;
                boolean prfFound = false;
                boolean status;
                switch (downloadType) {
                    case ACTIVATION:
                        // The ACTIVATION path walks profile, then jobdata, then resources from the
                        // response that triggered this state.
                        Profile profile = activationResponse.getProfile();
                        JobData jobData = profile.getJobData();
                        List<Resource> resources = jobData.getResources();
                        ResourceDownloader resDown = new ResourceDownloader(appContext, "Profile_update");
                        // Cleaning and downloading happen only when at least one resource is
                        // listed. Otherwise all three flags stay false for processDownloadedData.
                        if (resources != null && resources.size() >= 1) {
                            boolean succ = false;
                            try {
                                Logger.i(label, "Cleaning Profile_update directory");
                                // Deleting and recreating the directory keeps files from an
                                // earlier run out of this run's processing. If either step throws,
                                // code -1 is sent and break skips processing.
                                updateHelper.delete();
                                updateHelper.mkdirs();
                            } catch (Exception ex) {
                                Logger.e(label, ex.getMessage());
                                sendMessage(-1, null);
                                break;
                            }
                            // The flags record which named resources were present. For example,
                            // resources named Directory and Profile give (true, false, true) to
                            // processDownloadedData.
                            for (Resource res : resources) {
                                if (res.getName().equals("Directory")) {
                                    prgFound = true;
                                } else if (res.getName().equals("Policy")) {
                                    polFound = true;
                                } else if (res.getName().equals("Profile")) {
                                    prfFound = true;
                                }
                                // Only spaces are encoded as %20. Other characters in the URL are
                                // passed through unchanged.
                                succ = resDown.downloadToInternalMemory(res.getUrl().replace(" ", "%20"));
                                // The first failed download or extraction sends -1 and leaves the
                                // state. Files already downloaded remain in the directory.
                                if (!succ) {
                                    Logger.e(label, String.format("download failed %s", res.getUrl()));
                                    sendMessage(-1, null);
                                    return;
                                } else if (res.getCompressed().equals("true")) {
                                    status = resDown.deCompressResource();
                                    if (!status) {
                                        Logger.e(label, "Error while extracting the zip file");
                                        sendMessage(-1, null);
                                        return;
                                    }
                                }
                            }
                        }

                        // Only a SUCCESS result advances the machine to RequestDoneState. Any
                        // other result sends -1, and the machine stays in this state.
                        if (profileDataManager.processDownloadedData(prgFound,
                                polFound, prfFound, false, handler) == ProfileDataManager.ProcessResult.SUCCESS) {
                            postRequestDone(activationResponse);

                        } else {
                            Logger.e(label, "Error while processing the downloaded data in database");
                            sendMessage(-1, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onExit() {
            super.onExit();
        }
    }

    class RequestDoneState extends ActivationState {

        public RequestDoneState(StateMachine stateMachine) {
            super("RequestDoneState", stateMachine);
        }

        /**
         * Persists what the activation returned: the credentials, the dynamic credential data, the
         * Devicescape flag and the client ID, then marks the SDK activated. Each value is written
         * before the final code 4 is sent.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            Logger.i(label, "RequestDoneState.onEnter");
            Payload payload = super.getPayload();
            if (payload != null && payload instanceof ActivationResponsePayload) {
                ActivationResponsePayload responsePayload = (ActivationResponsePayload) payload;
                ActivationResponse activationResponse = responsePayload.getActivationResponse();

                Principal principal = activationResponse.getPrincipal();
                ClientInfo info = activationResponse.clientInfo;


                // The fourth argument passed to setCredentials is always true here.
                credentialManager.setCredentials(principal.getPrefix(), principal.getUserName(), principal.getDomain(), true);

                credentialManager.setPassword(principal.getPassword());
                String credType = principal.getCredType();
                if (credType != null) {
                    Logger.i(label, "principal.CredType :" + credType);
                }
                // Values missing from the JSON arrive here as null and are stored as null.
                credentialManager.setDynamicCredData(credType, principal.getActivationEmail(), principal.getSecret(), principal.getAuthToken());

                DSRegisterResponse dsRegisterResponse = activationResponse.getDSRegisterResponse();
                if (dsRegisterResponse != null) {
                    Logger.i(label, "DSStatus : ", dsRegisterResponse.getStatus(), "DSErrorcode : ", dsRegisterResponse.getErrCode());
                }

                DevicescapeManager dsManager = new DevicescapeManager(appContext);

                // A missing DS response and a non-"OK" status are treated alike, both clearing the
                // registered flag.
                if(dsRegisterResponse != null && dsRegisterResponse.getStatus().compareToIgnoreCase("OK") == 0){
                    dsManager.setDSRegistered(true);
                }else{
                    dsManager.setDSRegistered(false);
                }

                Logger.i(label, "Client DialerId " + info.getDialerId());
                // The client ID comes from the dialerId field of the response's clientInfo object.
                ClientConfig.setClientID(appContext, info.getDialerId());
                // set the activation state
                sdkKeyManager.setActivatedState(2);
                // flag that we successfully completed activation
                sendMessage(4, null);
            }
        }

        @Override
        public void onExit() {
            super.onExit();
        }

    }

    class ExitState extends ActivationState {

        public ExitState(StateMachine stateMachine) {
            super("ExitState", stateMachine);
        }
    }


    /**
     * Its payload carries the activation type, URL and token into ActivationRequestProgressState.
     */
    private class ActivationRequestStartEvent extends StateMachineEvent {

        ActivationRequestStartEvent(ActivationType activationType, String url, String token) {
            super("ActivationRequestStartEvent");
            payload = new ActivationRequestPayload(activationType, url, token);
        }
    }

    /**
     * Carries the download type and the parsed response into ResponseDownloadState.
     */
    class ResponseDownloadEvent extends StateMachineEvent {

        public ResponseDownloadEvent(DownloadType type, ActivationResponse response) {
            super("ResponseDownloadEvent");
            payload = new ResponseDownloadPayload(type, response);
        }
    }

    /**
     * The label "RequestDoneEvent" differs from the class name. Transitions and onEvent match on
     * the class, not on this label.
     */
    class ActivationRequestDoneEvent extends StateMachineEvent {

        public ActivationRequestDoneEvent(ActivationResponse response) {
            super("RequestDoneEvent");
            payload = new ActivationResponsePayload(response);
        }
    }

    /**
     * Request inputs read by the post methods. Only type, URL and token are set through the
     * constructor.
     */
    private class ActivationRequestPayload extends Payload {

        private ActivationType activationType;

        private Credential credential;

        private String url;

        private String token;

        private VoucherData voucherData;

        ActivationRequestPayload(ActivationType activationType, String url, String token) {
            this.activationType = activationType;
            this.token = token;
            this.url = url;
        }


        ActivationType getActivationType() {
            return activationType;
        }

        public Credential getCredential() {
            return credential;
        }

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }

        public VoucherData getVoucherData() {
            return voucherData;
        }


    }

    /**
     * Read by ResponseDownloadState.onEnter to choose the download branch and find the resource
     * list.
     */
    class ResponseDownloadPayload extends Payload {

        private DownloadType responseDownloadType;

        private ActivationResponse activationResponse;

        public ResponseDownloadPayload(DownloadType type, ActivationResponse response) {
            responseDownloadType = type;
            activationResponse = response;
        }

        public ActivationResponse getActivationResponse() {
            return activationResponse;
        }

        public DownloadType getResponseDownloadType() {
            return responseDownloadType;
        }


    }


    /**
     * Hands the successful response to RequestDoneState for persistence.
     */
    class ActivationResponsePayload extends Payload {

        private ActivationResponse activationResponse;

        public ActivationResponsePayload(ActivationResponse response) {
            activationResponse = response;
        }

        public ActivationResponse getActivationResponse() {
            return activationResponse;
        }

    }

    /**
     * Gson target for the voucher redemption reply. acaToken feeds the follow-up token activation.
     */
    private class VoucherResponse implements NonObfuscateable {
        private String status;
        private String message;
        private String acaToken;

        public String getAcaToken() {
            return acaToken;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Entry point for token activation. The order matters: the handler and a new machine must
     * exist before the start event is posted, because state entry calls sendMessage.
     */
    void startTokenActivation(String url, String token, Handler hler) {
        Logger.i(logTag, "starting token activate");
        handler = hler;
        stateMachine = new ActivationManager.ActivationStateMachine(context, logTag);
        postRequestStart(ActivationType.TOKEN, url, token);
    }

    /**
     * Without a credential, userName, password and prefix are sent as empty strings. With one,
     * userName becomes name@domain when a domain exists, for example "user" and "example" give
     * "user@example". prefix is added only when non-empty. Under org.json, putting a null token
     * removes the "token" key instead of writing a JSON null.
     */
    private JSONObject buildCredentialsInfo(Credential credential, String accessToken) {
        JSONObject credentialsInfo = new JSONObject();
        try {
            if (credential != null) {
                if (!StringUtils.isNullOrEmpty(credential.getDomain())) {
                    credentialsInfo.put("userName", credential.getUserName() + "@" + credential.getDomain());
                } else {
                    credentialsInfo.put("userName", credential.getUserName());
                }
                credentialsInfo.put("password", credential.getPassword());
                if (!StringUtils.isNullOrEmpty(credential.getPrefix())) {
                    credentialsInfo.put("prefix", credential.getPrefix());
                }
            } else {
                credentialsInfo.put("userName", "");
                credentialsInfo.put("password", "");
                credentialsInfo.put("prefix", "");
            }
            credentialsInfo.put("token", accessToken);
        } catch (JSONException e) {
            Logger.e(logTag, "Error in getCredentialsInfo:" + e.getMessage());
        }
        return credentialsInfo;
    }

    /**
     * type is the label passed down from the request builders: "email", "token" or "openid".
     */
    private JSONObject buildSdkInfo(String sdkKey, String appId, String type) {
        JSONObject sdkInfo = new JSONObject();
        try {
            sdkInfo.put("key", sdkKey);
            sdkInfo.put("appId", appId);
            sdkInfo.put("activationType", type);
        } catch (JSONException e) {
            Logger.e(logTag, "Error in getSDKInfo:" + e.getMessage());
        }
        return sdkInfo;
    }

    /**
     * A null argument leaves its key out of the object, because org.json's put removes the key for
     * a null value.
     */
    private JSONObject buildDeviceInfo(String guid, String manufacturer, String model, String
            serialNumber) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("guid", guid);
            deviceInfo.put("manufacturer", manufacturer);
            deviceInfo.put("model", model);
            deviceInfo.put("serialNumber", serialNumber);
        } catch (JSONException e) {
            Logger.e(logTag, "Error in getDeviceInfo:" + e.getMessage());
        }
        return deviceInfo;
    }

    /**
     * productClass is fixed to "OPEN_MOBILE" for every request.
     */
    private JSONObject buildProductInfo(String locale, String platform, String name, String
            version, String configVersion) {
        JSONObject productInfo = new JSONObject();
        try {
            productInfo.put("locale", locale);
            productInfo.put("platform", platform);
            productInfo.put("name", name);
            productInfo.put("version", version);
            productInfo.put("cv", configVersion);
            productInfo.put("productClass", "OPEN_MOBILE");
        } catch (JSONException e) {
            Logger.e(logTag, "Error in getProductInfo:" + e.getMessage());
        }
        return productInfo;
    }

    /**
     * When Devicescape data could not be fetched, all five values are null, and org.json's put
     * omits each one, so "dsRequest" becomes an empty object.
     */
    private JSONObject buildDsRequest(String dsType, String encKey, String uuid, String sig, String
            countryCode) {
        JSONObject dsRequestObj = new JSONObject();
        try {
            dsRequestObj.put("type", dsType);
            dsRequestObj.put("encKey", encKey);
            dsRequestObj.put("uuid", uuid);
            dsRequestObj.put("sig", sig);
            dsRequestObj.put("countryCode", countryCode);
        } catch (JSONException e) {
            Logger.e(logTag, "Error in getDSRequest" + e.getMessage());
        }
        return dsRequestObj;
    }


    /**
     * Builds a new Message for each call, with the code in what and the payload in obj. It depends
     * on handler having been set by startTokenActivation.
     */
    private void sendMessage(int code, Object data) {
        Message message = new Message();
        message.what = code;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * Each post helper wraps its arguments in the matching event and posts it to the current state
     * machine.
     */
    private void postRequestDone(ActivationResponse response) {
        ActivationRequestDoneEvent doneEvent = new ActivationRequestDoneEvent(response);
        stateMachine.postEvent(doneEvent);
    }

    private void postRequestStart(ActivationType activationType, String url, String token) {
        ActivationRequestStartEvent startEvent = new ActivationRequestStartEvent(activationType, url, token);
        stateMachine.postEvent(startEvent);
    }

    private void postResponseDownload(DownloadType type, ActivationResponse response) {
        ResponseDownloadEvent resDownEvent = new ResponseDownloadEvent(type, response);
        stateMachine.postEvent(resDownEvent);
    }

    /**
     * Maps a voucher failure status to a handler code by exact, case-sensitive match. For example
     * "VOUCHER_INVALID" gives 205, while "voucher_invalid" or any unlisted status falls back to
     * 211, the same code used for a missing voucher status.
     */
    private int getErrorCode(String status) {
        int errorCode = 211;
        switch (status) {
            case "USER_SUSPENDED":
                errorCode = 201;
                break;
            case "SDK_KEY_INVALID":
                errorCode = 202;
                break;
            case "SDK_KEY_NULL":
                errorCode = 203;
                break;
            case "VOUCHER_SETUP_UNAVAILABLE":
                errorCode = 204;
                break;
            case "VOUCHER_INVALID":
                errorCode = 205;
                break;
            case "VOUCHER_EXPIRED":
                errorCode = 206;
                break;
            case "VOUCHER_SUSPENDED":
                errorCode = 207;
                break;
            case "USER_EMAIL_IN_USE":
                errorCode = 208;
                break;
            case "USER_REGISTRATION_FAILURE":
                errorCode = 209;
                break;
        }
        return errorCode;
    }
}
