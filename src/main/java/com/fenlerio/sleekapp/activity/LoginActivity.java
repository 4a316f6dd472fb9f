/*
 * Runs the sign-in screen. Clicks on the screen's buttons are routed by view id through one
 * listener. A login click checks the two fields and network access, then sends an HMAC-keyed,
 * AES-encrypted credential request through Retrofit. On success, the callback stores subscription
 * state, starts or stops the WiFi service, saves the session and account holder either
 * persistently or in application memory depending on the stay-logged-in toggle, resets the iPass
 * connection and finishes with RESULT_OK. The selected state of the keep-login text view is the
 * only UI state carried between the click and the asynchronous response.
 */
package com.fenlerio.sleekapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.GetAccountHolderResponse;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.VouchersInfo;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AesEncryptor;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DeviceInfo;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as a checkbox: its selected flag is flipped on each tap and later decides whether the
     * login response is written to preferences or kept only in the application object.
     */
    private CustomFontTextView keepLoginText;
    private CustomFontEditText emailField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run after setContentView, or every findViewById lookup in bindViews returns null.
        bindViews();
    }


    /**
     * Only the two input fields and the toggle are kept as fields; the buttons stay local because
     * onClick tells them apart by view id alone.
     */
    private void bindViews() {
        keepLoginText = (CustomFontTextView) findViewById(R.id.keepLoginTextView);
        CustomFontTextView forgotPwdText = (CustomFontTextView) findViewById(R.id.forgotPasswordTextView);
        emailField = (CustomFontEditText) findViewById(R.id.emailEditText);
        passwordField = (CustomFontEditText) findViewById(R.id.passwordEditText);
        FrameLayout close = (FrameLayout) findViewById(R.id.closeButton);
        FrameLayout login = (FrameLayout) findViewById(R.id.loginButton);
        FrameLayout register = (FrameLayout) findViewById(R.id.registerButton);

        keepLoginText.setOnClickListener(this);
        forgotPwdText.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        close.setOnClickListener(this);
    }


    /**
     * Builds a User from the server's account holder data and keeps it either in preferences or
     * only in the application object. It runs from the login callback after the stay-logged-in
     * choice has been recorded.
     */
    private void saveAccountHolder(GetAccountHolderResponse accountHolderResponse) {
        String firstName = accountHolderResponse.getFirstName();
        String lastName = accountHolderResponse.getLastName();
        // Reformats the server timestamp to a short date, e.g. "1990-04-15T00:00:00" becomes
        // "15/04/90".
        String dob = DateUtils.convertDateFormat(accountHolderResponse.getDateOfBirth(),
                "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
        String email = accountHolderResponse.getEmailAddress();
        String mobile = accountHolderResponse.getMobilePhone();

        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setDob(dob);
        user.setEmail(email);
        user.setPhoneNumber(mobile);

        LinkedHashMap<String, CountryMenu> countriesData = ((UNWifiApp) getApplication()).prepareCountriesModelData(false);
        // The server sends a title value that is mapped back through the application's reverse
        // title table before storing.
        String title = ((UNWifiApp) getApplication()).getReverseTitleData().get(accountHolderResponse.getTitle());
        user.setTitle(title);
        // The ISO3 country code is looked up in the prepared countries map and only the country's
        // display name is stored; a code absent from the map makes get return null here.
        user.setCountry(countriesData.get(accountHolderResponse.getCountryCodeIso3()).getCountryName());
        user.setCurrency(accountHolderResponse.getPreferredCurrency());
        user.setAddress1(accountHolderResponse.getAddressLine1());
        user.setAddress2(accountHolderResponse.getAddressLine2());
        user.setSuburb(accountHolderResponse.getSuburb());
        user.setState(accountHolderResponse.getState());
        user.setPostcode(accountHolderResponse.getPostcode());

        // A persistent copy survives restarts; the else branch keeps the user only for the life of
        // the application process.
        if (AppPreferences.isStayLoggedInEnabled(LoginActivity.this)) {
            AppPreferences.storeRegisteredUserInfo(this, user);
        } else {
            ((UNWifiApp) getApplication()).setRegisteredUser(user);
        }
    }


    /**
     * Reads the SOS alert parts of the login response: subscription statuses first, then vouchers.
     */
    private void handleLoginSubscriptions(LoginResponse loginResponse) {
        // handle sos alert subscription and voucher response
        List<SosAlertSubscriptionsInfo> subscriptionsInfo = loginResponse.getSubscriptionsInfoList();
        for (SosAlertSubscriptionsInfo info : subscriptionsInfo) {
            // Only NEW and ACTIVE statuses are forwarded; any other status leaves the stored SOS
            // state untouched. The update runs once per matching entry, so the last matching
            // entry's status is the one applied.
            if (info.getStatus() == SubscriptionStatus.NEW.getValue() ||
                    info.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                User.updateSOSSubscriptionStatus(this, getApp(), info.getStatus());
            }
        }

        List<VouchersInfo> vouchersInfo = loginResponse.getVouchersInfo();

        // Stops at the first voucher with status 0 that is not refunded and has type "SOS Alert",
        // so sosVoucherAvailable is called at most once per login.
        for (VouchersInfo info : vouchersInfo) {
            if (info.getStatus() == 0 &&
                    info.isRefunded() == Boolean.FALSE &&
                    info.getVoucherType().equals("SOS Alert")) {
                User.sosVoucherAvailable(this, getApp());
                break;
            }
        }
    }



    /**
     * Clears earlier field errors and reports only the first problem: the password is checked only
     * when the email is present, and at most one toast is shown.
     */
    private boolean validateInputs() {
        emailField.setError(null);
        passwordField.setError(null);
        boolean dataValidated = true;
        if (emailField.isEmpty()) {
            ((UNWifiApp) getApplication()).showToast(getString(R.string.email_required));
            dataValidated = false;
        } else if (passwordField.isEmpty()) {
            ((UNWifiApp) getApplication()).showToast(getString(R.string.password_required));
            dataValidated = false;
        }
        return dataValidated;
    }

    /**
     * Collects device details and the encrypted credentials into the login request body; hashKey
     * is used as the AES key for both credentials.
     */
    private JSONObject buildLoginParams(String hashKey) throws JSONException {
        String appVersion = AppUtils.getCurrentVersion(this);
        String deviceOsVersion = DeviceInfo.getAndroidOSVersion();
        String deviceName = DeviceInfo.getDeviceName();

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("AppVersion", appVersion);
        jsonParams.put("DeviceFamily", 1);
        // Device identity and the device token are sent with every login; the same token value
        // also goes under DeviceNotificationToken below.
        jsonParams.put("DeviceIdentifier", ((UNWifiApp) getApplication()).getUniqueDeviceId());
        jsonParams.put("DeviceModel", deviceName);
        jsonParams.put("DeviceName", deviceName);
        jsonParams.put("DeviceOs", "Android");
        jsonParams.put("DeviceOsVersion", deviceOsVersion);
        jsonParams.put("DeviceToken", AppPreferences.getDeviceToken(this));

        // Both values are trimmed before encryption, so leading or trailing spaces typed by the
        // user never reach the server.
        String password = passwordField.getText().toString().trim();
        String loginId = emailField.getText().toString().trim();

        String encryptedPassword = AesEncryptor.encrypt(hashKey, password);
        String encryptedUserName = AesEncryptor.encrypt(hashKey, loginId);

        jsonParams.put("Password", encryptedPassword);
        jsonParams.put("Username", encryptedUserName);
        jsonParams.put("Currency", "NGN");
        jsonParams.put("IsLocationServiceEnabled", getApp().locationEnabled(this));
        jsonParams.put("DeviceNotificationToken", AppPreferences.getDeviceToken(this));
        return jsonParams;
    }


    /**
     * Shows the loader, then sends the login call asynchronously; every path in the callback hides
     * the loader again.
     */
    private void performLogin() throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        final UNWifiApp unwifiApp = (UNWifiApp) getApplication();
        unwifiApp.showLoader(this, getString(R.string.please_wait_msg));

        SleekApiService service = unwifiApp.getRetroFitClient().create(SleekApiService.class);
        // One timestamp feeds both the hash key sent with the call and the HMAC-SHA1 that becomes
        // the AES key for the credentials, so both are derived from the same moment.
        String timeStamp = DateUtils.getTimeStamp();
        String hashKey = unwifiApp.getPublicHashKey(timeStamp);
        JSONObject jsonObject = buildLoginParams(HmacUtils.hmacSha1(timeStamp, "YOUR_HMAC_KEY"));

        String apiKey = "YOUR_APP_KEY";
        Call<LoginResponse> mCall = service.loginExtended(timeStamp, apiKey, hashKey
                , RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        , jsonObject.toString()));

        mCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                unwifiApp.hideLoader();
                unwifiApp.showToast(getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A null body, such as an HTTP error without a parseable payload, just hides the
                // loader with no message.
                LoginResponse loginResponse = response.body();
                if (loginResponse != null) {
                    if (loginResponse.getSuccess()) {
                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptions = loginResponse.getSubscriptionsInfo();

                        // store subscription plan values
                        AppPreferences.setSubscriptionInfo(LoginActivity.this, subscriptions, loginResponse.getCurrency());

                        // handle subscription status and start service according to subscription status
                        if(subscriptions.size() != 0 ) {
                            // Any subscription whose status is not DEACTIVATED marks a pass as
                            // found, saves true and starts the service. A deactivated one saves
                            // false and stops the service only while no pass has been found yet.
                            // For example, statuses [DEACTIVATED, ACTIVE] first save false and
                            // stop, then save true and start; [ACTIVE, DEACTIVATED] save true and
                            // start, and the second entry changes nothing.
                            boolean passFound = false;
                            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo info : subscriptions) {
                                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> mSubscription = info.getSubscriptions();
                                if(mSubscription.size() != 0) {
                                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : mSubscription) {
                                        int status = subscription.getStatus();

                                        if(status != SubscriptionStatus.DEACTIVATED.getValue()) {
                                            passFound = true;
                                            //save subscription status
                                            AppPreferences.saveSubscription(LoginActivity.this, true);

                                            //start background service
                                            Intent intent = new Intent(LoginActivity.this, WifiService.class);
                                            startService(intent);
                                        } else if (!passFound) {
                                            AppPreferences.saveSubscription(LoginActivity.this, false);

                                            Intent intent = new Intent(LoginActivity.this, WifiService.class);
                                            stopService(intent);
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no subscription groups at all, the subscription flag is
                            // cleared. If groups exist but all have empty lists, nothing is saved.
                            AppPreferences.saveSubscription(LoginActivity.this, false);
                        }


                        // The toggle is read when the response arrives, not when the button was
                        // pressed.
                        if (keepLoginText.isSelected()) { // Stay logged in
                            AppPreferences.saveLoginResponse(LoginActivity.this, loginResponse);
                            unwifiApp.saveStayLogInValue(true);
                        } else {
                            unwifiApp.setLoginResponse(loginResponse);
                            unwifiApp.saveStayLogInValue(false);
                        }
                        saveAccountHolder(loginResponse.getAccountHolderInfo());
                        handleLoginSubscriptions(loginResponse);
                        // Uses the singleton rather than the cast application reference, passing
                        // the same subscription list that was stored above.
                        UNWifiApp.getInstance().needToActivateDevice(LoginActivity.this, loginResponse.getSubscriptionsInfo());
                        unwifiApp.showToast(getString(R.string.login_successful_msg));

                        //IPass reset
                        try {
                            // A SmartConnectException is only printed, so an iPass failure never
                            // blocks completing the login.
                            SmartConnectManager.resume();
                            IPassConnectionManager.reset();
                        } catch (SmartConnectException r) {
                            r.printStackTrace();
                        }


                        unwifiApp.hideLoader();
                        // Lets the activity that started this screen for a result know the login
                        // succeeded.
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        unwifiApp.hideLoader();
                        // Response code 20002 is shown with the app's own incorrect email or
                        // password text; any other failure shows the server's message.
                        if (loginResponse.getResponseCode() == 20002) {
                            unwifiApp.showToast(getString(R.string.incorrect_email_or_password));
                        } else {
                            unwifiApp.showToast(loginResponse.getResponseMessage());
                        }
                    }
                } else {
                    unwifiApp.hideLoader();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        ((UNWifiApp) getApplication()).hideKeyboard(LoginActivity.this);

        // The keyboard is hidden before every click is handled, including close.
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            case R.id.keepLoginTextView:
                // Only flips the visual state; nothing is saved until a successful login reads it.
                keepLoginText.setSelected(!keepLoginText.isSelected());
                break;
            case R.id.loginButton:
                if (validateInputs()) {
                    if (((UNWifiApp) getApplication()).isNetworkAvailable()) {
                        // Exceptions from building keys or JSON are printed and not shown to the
                        // user.
                        try {
                            performLogin();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((UNWifiApp) getApplication()).showToast(getString(R.string.internet_connection_msg));
                    }
                }
                break;
            case R.id.registerButton:
                Intent intent = new Intent(this, RegistrationActivity.class);
                // Forwards to registration only the first origin flag found, checked in the order
                // my WiFi, shop, settings, so a later flag is dropped when an earlier one is set.
                if (getIntent().getBooleanExtra(getString(R.string.from_my_wifi), false)) {
                    intent.putExtra(getString(R.string.from_my_wifi), true);
                } else if (getIntent().getBooleanExtra(getString(R.string.from_shop), false)) {
                    intent.putExtra(getString(R.string.from_shop), true);
                } else if (getIntent().getBooleanExtra(getString(R.string.from_settings), false)) {
                    intent.putExtra(getString(R.string.from_settings), true);
                }
                // Started for a result with request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.forgotPasswordTextView:
                // Started without a result, so the login screen stays as it is underneath.
                startActivity(new Intent(this, ForgotPassword.class));
                break;
        }
    }

}
