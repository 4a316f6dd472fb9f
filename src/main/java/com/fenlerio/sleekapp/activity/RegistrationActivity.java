/*
 * Runs the account sign-up screen: it loads a country list from a bundled JSON asset, checks the
 * form fields, optionally checks a promo code with the server, and then registers the account and
 * logs in right away. Country choice, phone prefix and promo state live in fields that onClick,
 * the text watcher and the request builders all read. Each server call signs its headers from one
 * fresh timestamp and encrypts secrets with an HMAC of that same timestamp. A successful
 * registration stores the user locally and then calls login, which saves the subscription state
 * and opens MainActivity. If the login call fails, the screen returns the typed credentials to its
 * caller instead.
 */
package com.fenlerio.sleekapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AesEncryptor;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DeviceInfo;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that handles every click itself through onClick, switching on the view id.
 */
public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    private CustomFontEditText firstNameEditText;
    private CustomFontEditText lastNameEditText;
    private CustomFontEditText emailEditText;
    private CustomFontEditText phoneNumberEditText;
    private CustomFontEditText passwordEditText;
    private CustomFontEditText retypePasswordEditText;
    private CustomFontTextView countryTextView;
    /**
     * Country names in asset order, given to the popup menu; it stays null if the asset cannot be
     * read before the array is allocated.
     */
    private String[] countryNames;
    /**
     * Dialling prefix of the chosen country; it is null until a country is picked from the popup,
     * and while it is null the phone field is not forced to start with a prefix.
     */
    private String callingCode;
    private CustomFontEditText promoCodeEditText;
    private CustomFontButton applyPromoCodeButton;
    private RelativeLayout appliedLayout;
    private RelativeLayout crossIconLayout;
    private LinearLayout termsConditionView1;
    private LinearLayout termsConditionView2;

    /**
     * Looks up the chosen country by its display name; the insertion order matches countryNames,
     * and a repeated name in the asset would keep only its last entry here.
     */
    private LinkedHashMap<String, CountryMenu> countryMap = new LinkedHashMap<>();
    /**
     * Sent as the preferred currency at registration and login and stored with the user; no code
     * in this class reassigns it.
     */
    private String currency = "NGN";
    /**
     * True only after the server has accepted the current promo code; registerAccount refuses to
     * continue while the field has text and this is false.
     */
    private boolean promoCodeApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_new_layout);

        // Views must be bound before the countries load, because loadCountries only fills data and
        // the popup later reads both.
        bindViews();

        loadCountries();
    }

    /**
     * Looks up every view, wires the click listeners to this activity, and builds the tappable
     * terms text.
     */
    private void bindViews() {
        firstNameEditText = findViewById(R.id.firstNameEditText);
        firstNameEditText.requestFocus();
        lastNameEditText = findViewById(R.id.lastNameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        retypePasswordEditText = findViewById(R.id.retypePasswordEditText);
        countryTextView = findViewById(R.id.countryTextView);
        countryTextView.setOnClickListener(this);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.crossButton).setOnClickListener(this);
        findViewById(R.id.registerButton).setOnClickListener(this);

        // Keeps the phone field no longer than 30 characters and keeps the chosen dialling prefix
        // in it.
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over 30 characters, the text is cut to its first 30 and the cursor is moved to
                // the end; setText fires this watcher again with the shorter text, which then
                // passes this check.
                if (editable.length() > 30) {
                    showToast(getString(R.string.phone_number_exceeded_msg));
                    phoneNumberEditText.setText(editable.toString().substring(0, 30));
                    Selection.setSelection(phoneNumberEditText.getText(), phoneNumberEditText.getText().length());
                }
                // If the text no longer contains the prefix, for example because the user deleted
                // part of "+234", the whole field is replaced with the bare prefix and any digits
                // already typed are lost.
                if (editable != null && callingCode != null) {
                    if (!editable.toString().contains(callingCode)) {
                        phoneNumberEditText.setText(callingCode);
                        Selection.setSelection(phoneNumberEditText.getText(), phoneNumberEditText.getText().length());
                    }
                }
            }
        });

        // promo code
        promoCodeEditText = findViewById(R.id.promoCodeEditText);
        applyPromoCodeButton = findViewById(R.id.applyPromoCodeButton);
        appliedLayout = findViewById(R.id.appliedLayout);
        crossIconLayout = findViewById(R.id.crossIconLayout);
        termsConditionView1 = findViewById(R.id.termsConditionView1);
        termsConditionView2 = findViewById(R.id.termsConditionView2);
        applyPromoCodeButton.setOnClickListener(this);
        crossIconLayout.setOnClickListener(this);
        termsConditionView1.setOnClickListener(this);
        termsConditionView2.setOnClickListener(this);

        CustomFontTextView termsTextView = findViewById(R.id.termsText);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder contentString = buildTermsSpannable(getString(R.string.terms_text_1), this);
        termsTextView.setText(contentString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap, so popups and dialogs are not covered by it.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.countryTextView:
                // Choosing a country sets the label, takes its calling code from countryMap, and
                // replaces the phone text with that code, so earlier digits are cleared when the
                // country changes.
                PopupMenuHelper.showPopUpMenu(this, countryTextView, new PopupMenuHelper.MenuItemClickListener() {

                    @Override
                    public void menuItemClick(String itemTitle) {
                        countryTextView.setText(itemTitle);
                        callingCode = countryMap.get(itemTitle).getCountryCallingCode();
                        phoneNumberEditText.setText(callingCode);
                        Selection.setSelection(phoneNumberEditText.getText(), phoneNumberEditText.getText().length());
                    }
                }, countryNames);
                break;
            case R.id.registerButton:
                // Registration starts only when every field passes and a network is available; an
                // exception while building the request is only printed, and the user sees no
                // message.
                if (validateInputs()) {
                    if (getApp().isNetworkAvailable()) {
                        try {
                            registerAccount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.internet_connection_msg));
                    }
                }
                break;
            case R.id.backButton:
            case R.id.crossButton:
                finish();
                break;
            case R.id.applyPromoCodeButton:
                applyPromoCode();
                break;
            case R.id.crossIconLayout:
                // Clearing the text before the reset leaves the field empty and editable, so a new
                // code can be typed and applied.
                promoCodeEditText.setText("");
                resetPromoCodeViews();
                break;
            case R.id.termsConditionView1:
                // The terms boxes act as toggles through their selected state; validateInputs
                // requires only the first one to be selected.
                termsConditionView1.setSelected(!termsConditionView1.isSelected());
                break;
            case R.id.termsConditionView2:
                termsConditionView2.setSelected(!termsConditionView2.isSelected());
                break;
        }
    }

    /**
     * Reads the countries asset and builds one CountryMenu per entry from its name, alpha3,
     * calling and currency keys, decorated with the regular typeface.
     */
    private void loadCountries() {

        Typeface publicoRegularTypeFace = ((UNWifiApp) getApplication()).getTypeface(this, getString(R.string.publico_regular_chubb));

        try {
            String jsonString = AppUtils.readStringFromAsset(this, getString(R.string.countries_file_name));
            JSONArray countriesArray = new JSONArray(jsonString);
            // The array is sized from the JSON length, so index i always matches the i-th entry;
            // if an entry fails to parse, the later slots stay null and the map holds only the
            // earlier countries.
            countryNames = new String[countriesArray.length()];

            for (int i = 0; i < countriesArray.length(); i++) {
                JSONObject countryJsonObject = countriesArray.getJSONObject(i);

                CountryMenu countryMenu = new CountryMenu();
                countryMenu.setCountryName(countryJsonObject.getString("name"));
                countryMenu.setCountryCodeIso3(countryJsonObject.getString("alpha3"));
                countryMenu.setCountryCallingCode(countryJsonObject.getString("calling"));
                countryMenu.setCurrency(countryJsonObject.getString("currency"));
                countryMenu.setDecoratedCountryName(publicoRegularTypeFace);

                countryMap.put(countryMenu.getCountryName(), countryMenu);

                countryNames[i] = countryMenu.getCountryName();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the registration request; the loader it shows is hidden in either callback, and a
     * successful reply leads on to saveUserInfo and login.
     */
    private void registerAccount() throws InvalidKeyException, NoSuchAlgorithmException, JSONException {

        // A typed code must have been accepted first; after an invalid or unchecked code the user
        // has to apply it again or clear it with the cross icon.
        if (!promoCodeEditText.isEmpty() && !promoCodeApplied) {
            showToast(getString(R.string.please_validate_promo_code_chubb));
            return;
        }

        final UNWifiApp app = (UNWifiApp) getApplication();
        app.showLoader(this, getString(R.string.please_wait_msg));
        SleekApiService methods = app.getRetroFitClient().create(SleekApiService.class);

        // A single timestamp feeds the public hash header and the private HMAC key, and the same
        // timestamp is sent with the call, so all three values belong to one request.
        String timeStamp = DateUtils.getTimeStamp();
        String hashKey = app.getPublicHashKey(timeStamp);

        String privateHashKey = HmacUtils.hmacSha1(timeStamp, "YOUR_PRIVATE_KEY");
        // The HMAC result is used as the AES key for the password inside the body.
        JSONObject requestedJson = buildRegisterRequest(privateHashKey);

        Call<RegistrationResponse> registrationResponseCall = methods.addAccountHolder(timeStamp, "YOUR_PUBLIC_API_KEY",
                hashKey, RequestBody.create(MediaType.parse("application/json"), requestedJson.toString()));
        registrationResponseCall.enqueue(new Callback<RegistrationResponse>() {

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                app.hideLoader();
                showToast(getString(R.string.something_wrong));
            }

            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                app.hideLoader();
                // A reply with no body, such as an HTTP error, hides the loader and shows nothing
                // else.
                if (response.body() != null) {
                    boolean success = response.body().getSuccess();
                    if (success) {
                        // The user is stored locally before login starts, so the stored copy
                        // exists even if login later fails.
                        saveUserInfo();
                        showToast(getString(R.string.registration_successful_msg));
                        try {
                            login();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a refused registration the server's own message is shown and the form
                        // stays filled so the user can edit it.
                        showToast(response.body().getResponseMessage());
                    }
                }
            }
        });
    }

    /**
     * Logs in with the just-registered email and password, using the same signing scheme as
     * registration but a new timestamp.
     */
    private void login() throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        final UNWifiApp app = (UNWifiApp) getApplication();
        app.showLoader(this, getString(R.string.please_wait_msg));
        SleekApiService methods = app.getRetroFitClient().create(SleekApiService.class);

        String timeStamp = DateUtils.getTimeStamp();
        String hashKey = app.getPublicHashKey(timeStamp);

        String privateHashKey = HmacUtils.hmacSha1(timeStamp, "YOUR_PRIVATE_KEY");
        JSONObject jsonObject = buildLoginRequest(privateHashKey);

        Call<LoginResponse> loginCall = methods.loginExtended(timeStamp, "YOUR_PUBLIC_API_KEY", hashKey,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
        loginCall.enqueue(new Callback<LoginResponse>() {

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // On a network failure the activity closes and hands the credentials back through
                // finishWithCredentials, so the caller can retry the login itself.
                app.hideLoader();
                showToast(getString(R.string.something_wrong_in_login));
                finishWithCredentials();
            }

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                // A missing body or a refused login leaves the user on this screen; the loader is
                // hidden after this block in either case.
                if (response.body() != null) {
                    boolean success = response.body().getSuccess();
                    if (success) {
                        Intent activityIntent = new Intent(RegistrationActivity.this, MainActivity.class);
                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> listSubscriptionInfo = response.body().getSubscriptionsInfo();
                        // The full subscription list and currency are saved before the loop,
                        // whatever the list holds.
                        AppPreferences.setSubscriptionInfo(RegistrationActivity.this, listSubscriptionInfo, response.body().getCurrency());
                        // With a non-empty list, any subscription not DEACTIVATED marks a pass as
                        // found, saves true and starts WifiService; a deactivated one saves false
                        // and stops the service only while no pass has been found yet. For
                        // [DEACTIVATED, ACTIVE] the service is stopped and then started, ending
                        // true; for [ACTIVE, DEACTIVATED] the second entry changes nothing. If
                        // every inner list is empty, no subscription flag is saved at all.
                        if (listSubscriptionInfo.size() != 0) {
                            boolean passFound = false;
                            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInfo : listSubscriptionInfo) {
                                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> listSubscription = subscriptionInfo.getSubscriptions();
                                if (listSubscription.size() != 0) {
                                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : listSubscription) {
                                        if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                                            passFound = true;
                                            AppPreferences.saveSubscription(RegistrationActivity.this, true);
                                            startService(new Intent(RegistrationActivity.this, WifiService.class));
                                        } else if (!passFound) {
                                            AppPreferences.saveSubscription(RegistrationActivity.this, false);
                                            stopService(new Intent(RegistrationActivity.this, WifiService.class));
                                        }
                                    }
                                }
                            }

                        } else {
                            // With no subscriptions the flag is cleared and MainActivity is asked
                            // to open the shop.
                            AppPreferences.saveSubscription(RegistrationActivity.this, false);
                            activityIntent.putExtra(getString(R.string.goto_shop), true);
                        }
                        // Saving the login response before MainActivity starts makes the login
                        // data available when the new screen reads it.
                        AppPreferences.saveLoginResponse(RegistrationActivity.this, response.body());

                        activityIntent.putExtra(getString(R.string.registration_completed), true);
                        // The first origin flag found on this screen's intent, checked in the
                        // order my-wifi, shop, settings, is passed on so MainActivity knows where
                        // the flow began.
                        if (getIntent().getBooleanExtra(getString(R.string.from_my_wifi), false)) {
                            activityIntent.putExtra(getString(R.string.from_my_wifi), true);
                        } else if (getIntent().getBooleanExtra(getString(R.string.from_shop), false)) {
                            activityIntent.putExtra(getString(R.string.from_shop), true);
                        } else if (getIntent().getBooleanExtra(getString(R.string.from_settings), false)) {
                            activityIntent.putExtra(getString(R.string.from_settings), true);
                        }
                        getApp().startLocationUpdates(RegistrationActivity.this);
                        app.saveStayLogInValue(true);
                        // CLEAR_TOP brings MainActivity forward and removes any screens above an
                        // existing instance, including this one.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(activityIntent);
                    }
                }
                app.hideLoader();
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing one toast; true
     * means every check passed.
     */
    private boolean validateInputs() {
        if (firstNameEditText.isEmpty()) {
            showToast(getString(R.string.first_name_required));
            return false;
        } else if (firstNameEditText.minCharValidation(2)) {
            showToast(String.format(getString(R.string.min_char_required), getString(R.string.first_name_text)));
            return false;
        } else if (firstNameEditText.maxCharValidation()) {
            showToast(String.format(getString(R.string.max_char_required), getString(R.string.first_name_text)));
            return false;
        } else if (lastNameEditText.isEmpty()) {
            showToast(getString(R.string.last_name_required));
            return false;
        } else if (lastNameEditText.minCharValidation(2)) {
            showToast(String.format(getString(R.string.min_char_required), getString(R.string.last_name_text)));
            return false;
        } else if (lastNameEditText.maxCharValidation()) {
            showToast(String.format(getString(R.string.max_char_required), getString(R.string.last_name_text)));
            return false;
        } else if (countryTextView.isEmpty()) {
            showToast(getString(R.string.country_required));
            return false;
        } else if (phoneNumberEditText.isEmpty()) {
            showToast(getString(R.string.phone_number_required));
            return false;
        } else if (phoneNumberEditText.phoneNumberValidation()) {
            showToast(getString(R.string.invalid_phone_number));
            return false;
        } else if (emailEditText.isEmpty()) {
            showToast(getString(R.string.email_required));
            return false;
        } else if (!emailEditText.isValidEmail()) {
            showToast(getString(R.string.invalid_email));
            return false;
        } else if (passwordEditText.isEmpty()) {
            showToast(getString(R.string.password_required));
            return false;
        } else if (!passwordEditText.isValidPassword()) {
            showToast(getString(R.string.invalid_password_msg));
            return false;
        } else if (retypePasswordEditText.isEmpty()) {
            showToast(getString(R.string.confirm_password_required));
            return false;
        } else if (!CustomFontEditText.isSameInput(passwordEditText, retypePasswordEditText)) {
            showToast(getString(R.string.incorrect_password));
            return false;
        } else if (!termsConditionView1.isSelected()) {
            showToast(getString(R.string.accept_terms));
            return false;
        }
        return true;
    }

    /**
     * Stores the registered user locally with trimmed field values; fields the form does not
     * collect, such as date of birth, title and address, are stored as empty strings.
     */
    private void saveUserInfo() {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String phoneNumber = phoneNumberEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String country = countryTextView.getText().toString().trim();

        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setDob("");
        user.setEmail(email);
        user.setPhoneNumber(phoneNumber);
        user.setPassword(password);
        user.setTitle("");
        user.setCountry(country);
        user.setCurrency(currency);
        user.setAddress1("");
        user.setAddress2("");
        user.setSuburb("");
        user.setState("");
        user.setPostcode("");
        AppPreferences.storeRegisteredUserInfo(this, user);
    }

    /**
     * Builds the registration body; the password is AES-encrypted with the given key and every
     * other field is sent as typed.
     */
    private JSONObject buildRegisterRequest(String key) throws JSONException {

        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String phoneNumber = phoneNumberEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String countryName = countryTextView.getText().toString().trim();
        // Unlike the other fields the promo code is not trimmed, so it is sent exactly as it was
        // validated in applyPromoCode.
        String promoCode = promoCodeEditText.getText().toString();

        JSONObject requestJson = new JSONObject();
        requestJson.put("FirstName", firstName);
        requestJson.put("LastName", lastName);
        // The label text must match a key in countryMap; it always does after a popup choice,
        // because the label is set from the chosen item title.
        requestJson.put("CountryCodeIso3", countryMap.get(countryName).getCountryCodeIso3());
        requestJson.put("PreferredCurrency", currency);
        requestJson.put("EmailAddress", email);
        requestJson.put("MobilePhone", phoneNumber);
        requestJson.put("PromoCode", promoCode);

        requestJson.put("Password", AesEncryptor.encrypt(key, password));

        return requestJson;
    }

    /**
     * Builds the login body from device details and the typed credentials; both the email and the
     * password are AES-encrypted with the HMAC key.
     */
    private JSONObject buildLoginRequest(String key) throws JSONException {

        final String currentVersion = AppUtils.getCurrentVersion(this);
        final String androidOSVersion = DeviceInfo.getAndroidOSVersion();
        final String deviceName = DeviceInfo.getDeviceName();

        JSONObject requestJson = new JSONObject();
        requestJson.put("AppVersion", currentVersion);
        requestJson.put("DeviceFamily", 1);
        requestJson.put("DeviceIdentifier", ((UNWifiApp) getApplication()).getUniqueDeviceId());
        requestJson.put("DeviceModel", deviceName);
        requestJson.put("DeviceName", deviceName);
        requestJson.put("DeviceOs", "Android");
        requestJson.put("DeviceOsVersion", androidOSVersion);
        // The same stored device token is sent both as DeviceToken and as DeviceNotificationToken.
        requestJson.put("DeviceToken", AppPreferences.getDeviceToken(this));

        String password = passwordEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();

        String encryptedPassword = AesEncryptor.encrypt(key, password);
        String encryptedUsername = AesEncryptor.encrypt(key, email);

        requestJson.put("Password", encryptedPassword);
        requestJson.put("Username", encryptedUsername);
        requestJson.put("Currency", currency);
        requestJson.put("IsLocationServiceEnabled", getApp().locationEnabled(this));
        requestJson.put("DeviceNotificationToken", AppPreferences.getDeviceToken(this));
        return requestJson;
    }

    /**
     * Checks the typed promo code with the server, after making sure the field is not empty and a
     * network is present.
     */
    private void applyPromoCode() {
        if (!promoCodeEditText.isEmpty()) {
            if (NetworkUtils.isConnected(this)) {
                // Resetting first clears promoCodeApplied while the check is running, so
                // registration cannot use an unverified code.
                resetPromoCodeViews();

                final UNWifiApp app = getApp();
                app.showLoader(this, getString(R.string.please_wait_msg));
                SleekApiService methods = app.getRetroFitClient().create(SleekApiService.class);

                String timeStamp = DateUtils.getTimeStamp();
                String hashKey = null;
                try {
                    hashKey = app.getPublicHashKey(timeStamp);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("PromoCode", promoCodeEditText.getText().toString());

                    Call<BaseResponse> loginCall = methods.validatePromoCode(timeStamp, "YOUR_PUBLIC_API_KEY", hashKey,
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                    loginCall.enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            app.hideLoader();
                            if (response.body() != null) {
                                if (response.body().getSuccess()) {
                                    // An accepted code turns the field green and locks it; a
                                    // refused one turns it red, locks it, shows the cross for
                                    // clearing and opens the not-found dialog.
                                    showPromoCodeApplied();
                                } else {
                                    showPromoCodeInvalid();
                                    showPromoCodeNotFoundDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            app.hideLoader();
                            showToast(getString(R.string.something_wrong));
                        }
                    });
                } catch (NoSuchAlgorithmException | InvalidKeyException | JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(getString(R.string.internet_connection_msg));
            }
        } else {
            showToast(getString(R.string.please_enter_promo_code));
        }
    }

    /**
     * Returns the promo views to the editable state: dark-blue text, Apply button shown, applied
     * badge and cross hidden, and the applied flag cleared.
     */
    private void resetPromoCodeViews() {
        promoCodeEditText.setTextColor(ContextCompat.getColor(RegistrationActivity.this, R.color.colorDarkBlue));
        promoCodeEditText.setEnabled(true);
        applyPromoCodeButton.setVisibility(View.VISIBLE);
        appliedLayout.setVisibility(View.GONE);
        crossIconLayout.setVisibility(View.GONE);
        promoCodeApplied = false;
    }

    /**
     * Locks the accepted code in green, shows the applied badge and sets the flag that
     * registerAccount checks.
     */
    private void showPromoCodeApplied() {
        promoCodeEditText.setTextColor(ContextCompat.getColor(RegistrationActivity.this, R.color.meter_green));
        promoCodeEditText.setEnabled(false);
        appliedLayout.setVisibility(View.VISIBLE);
        applyPromoCodeButton.setVisibility(View.GONE);
        crossIconLayout.setVisibility(View.GONE);
        promoCodeApplied = true;
    }

    /**
     * Locks the refused code in red; only the cross icon, through onClick, makes the field
     * editable again.
     */
    private void showPromoCodeInvalid() {
        promoCodeEditText.setTextColor(ContextCompat.getColor(RegistrationActivity.this, R.color.red_color));
        promoCodeEditText.setEnabled(false);
        crossIconLayout.setVisibility(View.VISIBLE);
        applyPromoCodeButton.setVisibility(View.GONE);
        appliedLayout.setVisibility(View.GONE);
        promoCodeApplied = false;
    }

    /**
     * Returns RESULT_OK with the email and password exactly as typed, without trimming, and closes
     * the screen.
     */
    private void finishWithCredentials() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.email_key), emailEditText.getText().toString());
        intent.putExtra(getString(R.string.password_key), passwordEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Explains that the code was not found; pressing the OK button sends the same locked code to
     * applyPromoCode again, and cancel does nothing.
     */
    private void showPromoCodeNotFoundDialog() {

        Typeface publicoRegularTypeface = getApp().getTypeface(this, getString(R.string.publico_regular_chubb));
        Typeface publicoBoldTypeface = getApp().getTypeface(this, getString(R.string.publico_bold_chubb));

        new DialogUtils.AlertDialogBuilder()
                .createAlertDialog(this)
                .setAlertTitle(getString(R.string.promo_code_not_found_chubb))
                .setAlertMessage(getString(R.string.promo_code_dialog_msg_chubb))
                .setOKButtonName(getString(R.string.try_again_chubb))
                .setMessageTypeFace(publicoRegularTypeface)
                .setTitleTypeFace(publicoBoldTypeface)
                .setButtonTypeFace(publicoRegularTypeface)
                .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                    @Override
                    public void okButtonClick() {
                        applyPromoCode();
                    }

                    @Override
                    public void cancelButtonClick() {
                    }
                });
    }

    /**
     * Makes two parts of the terms text tappable, each underlined in divider blue, and opens the
     * matching page.
     */
    private SpannableStringBuilder buildTermsSpannable(String contentMsg, final Context context) {
        SpannableStringBuilder ssbContentMsg = new SpannableStringBuilder(contentMsg);
        // The terms link covers 20 characters from the first place the terms phrase occurs; if
        // that phrase starts at index 12, the span covers indices 12 to 32.
        ssbContentMsg.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openTermsPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(context, R.color.divider_blue));
            }
        }, contentMsg.indexOf(getString(R.string.terms_and_conditions_text)),
                contentMsg.indexOf(getString(R.string.terms_and_conditions_text)) + 20, 0);

        // The privacy link covers 14 characters from the first place the privacy phrase occurs, so
        // the phrase in the terms text must stay at least that long.
        ssbContentMsg.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicyPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(context, R.color.divider_blue));
            }
        }, contentMsg.indexOf(getString(R.string.privacy_policy_text)),
                contentMsg.indexOf(getString(R.string.privacy_policy_text)) + 14, 0);

        return ssbContentMsg;
    }

    /**
     * Both pages open in ViewFragmentActivity; the boolean extra chooses which page is shown.
     */
    private void openTermsPage() {
        Intent intent = new Intent(this, ViewFragmentActivity.class);
        intent.putExtra(getString(R.string.show_terms_page_chubb), true);
        startActivity(intent);
    }

    private void openPrivacyPolicyPage() {
        Intent intent = new Intent(this, ViewFragmentActivity.class);
        intent.putExtra(getString(R.string.show_privacy_policy_page_chubb), true);
        startActivity(intent);
    }
}
