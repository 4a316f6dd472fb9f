/*
 * Shows the signed-in account holder's details in a form, lets the user change title, country,
 * currency, date of birth, phone and address, and sends the changes back to the server.
 * onCreateView binds the views, reads the country list from an asset into three lookups, then
 * fetches the holder if the network is up, and the response fills the form. The update button
 * validates the form, builds a JSON body from the fields, signs the request with a timestamp and a
 * hash derived from the current login response, and on success saves those same field values
 * locally and pops the fragment. Both server calls log in again and retry once when the first
 * answer is 401. The country lookups must be filled before either call, because the fetch looks up
 * the holder's ISO3 code and the update looks up the displayed country name.
 */
package com.fenlerio.sleekapp.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.GetAccountHolderResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.PopupMenuHelper;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Name and email are only filled by the fetch and have no click handler. Title, currency and
     * country change through popups, and the date of birth changes through the date picker opened
     * from its layout.
     */
    private CustomFontTextView titleTextView, currencyTextView, countryTextView, firstNameTextView,
            lastNameTextView, dobTextView, emailTextView;
    /**
     * Free-text fields the user edits directly. The phone field also carries a watcher that keeps
     * the country calling code in it.
     */
    private CustomFontEditText address1EditText, address2EditText, citySuburbEditText,
            stateRegionEditText, postZipEditText, phoneNumberEditText;
    /**
     * Keyed by display name. The country popup's choice and buildUpdateJson's lookup both go
     * through this map. A name repeated in the asset leaves only its last entry here.
     */
    private LinkedHashMap<String, CountryMenu> countriesByName = new LinkedHashMap<String, CountryMenu>();
    /**
     * Every parsed country in file order, duplicates included.
     */
    private ArrayList<CountryMenu> countries = new ArrayList<CountryMenu>();
    /**
     * Keyed by ISO3 code. It turns the fetch response's country code into a name and a calling
     * code.
     */
    private LinkedHashMap<String, CountryMenu> countriesByCode = new LinkedHashMap<String, CountryMenu>();
    /**
     * Labels offered by the title popup. Each must also be a key of getTitleCodeMap to be sent as
     * a numeric code.
     */
    private String[] titleOptions = {"Mr", "Mrs", "Miss", "Ms"};
    /**
     * The only currency the popup offers, though the fetch may show a different value from the
     * server.
     */
    private String[] currencyOptions = {"NGN"};
    /**
     * Calling code of the country on screen, set by the fetch and by a country choice. While it is
     * null, the phone watcher does nothing.
     */
    private String countryCallingCode;
    /**
     * Country names in file order, handed to the country popup. The array is sized from the asset
     * before parsing starts.
     */
    private String[] countryNames;

    /**
     * Wraps the login token as {"token": ...} for the fetch body. A JSONException is only printed,
     * and the object is returned as built so far.
     */
    private JSONObject buildTokenJson(LoginResponse loginResponse) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", loginResponse.getTokenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Without a network the user only sees a toast, and the form stays unfilled.
     */
    private void checkNetworkThenLoad() {
        if (getApp().isNetworkAvailable()) {
            fetchAccountHolder();
        } else {
            getApp().showToast(getString(R.string.internet_connection_msg));
        }
    }

    /**
     * Must run before any call fills or reads these fields, because every other method uses the
     * views stored here.
     */
    private void bindViews(View view) {
        titleTextView = (CustomFontTextView) view.findViewById(R.id.titleTextView);
        firstNameTextView = (CustomFontTextView) view.findViewById(R.id.firstNameTextView);
        lastNameTextView = (CustomFontTextView) view.findViewById(R.id.lastNameTextView);
        dobTextView = (CustomFontTextView) view.findViewById(R.id.dobTextView);
        emailTextView = (CustomFontTextView) view.findViewById(R.id.emailTextView);
        currencyTextView = (CustomFontTextView) view.findViewById(R.id.currencyTextView);
        countryTextView = (CustomFontTextView) view.findViewById(R.id.countryTextView);
        FrameLayout updateButton = (FrameLayout) view.findViewById(R.id.updateButton);

        titleTextView.setOnClickListener(this);
        currencyTextView.setOnClickListener(this);
        countryTextView.setOnClickListener(this);
        // The date of birth opens from its surrounding layout rather than the text view, so
        // onClick handles the dobLayout id.
        view.findViewById(R.id.dobLayout).setOnClickListener(this);
        updateButton.setOnClickListener(this);


        address1EditText = (CustomFontEditText) view.findViewById(R.id.address1EditText);
        address2EditText = (CustomFontEditText) view.findViewById(R.id.address2EditText);
        citySuburbEditText = (CustomFontEditText) view.findViewById(R.id.citySuburbEditText);
        stateRegionEditText = (CustomFontEditText) view.findViewById(R.id.stateRegionEditText);
        postZipEditText = (CustomFontEditText) view.findViewById(R.id.postZipEditText);
        phoneNumberEditText = (CustomFontEditText) view.findViewById(R.id.phoneNumberEditText);

        // Keep the selected country's calling code in the phone number field
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check uses contains, not startsWith: with code "234", deleting to "348012"
                // no longer contains it, so the field resets to just "234". setText fires this
                // watcher again, but the new text contains the code, so the loop stops there.
                if (editable != null && countryCallingCode != null) {
                    String text = editable.toString();
                    if (!text.contains(countryCallingCode)) {
                        phoneNumberEditText.setText(countryCallingCode);
                        // Puts the cursor after the code so typing continues from the end.
                        Selection.setSelection(phoneNumberEditText.getText(), phoneNumberEditText.getText().length());
                    }
                }

            }
        });
    }

    /**
     * Entry point from the update button. It is a first attempt, so a 401 may still trigger one
     * re-login.
     */
    private void updateAccountHolder() throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        updateAccountHolder(false);
    }

    /**
     * Signs and sends the form contents. The loader shown here is hidden on every path below, or
     * by onClick if an exception escapes before the call is queued.
     */
    private void updateAccountHolder(final boolean isRetry) throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
        final UNWifiApp app = getApp();
        app.showLoader(context, getString(R.string.please_wait_msg));

        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        // The same timestamp goes into the hash and into the request, so a retry must compute both
        // again, which re-running this method does.
        final String timestamp = DateUtils.getTimeStamp();

        LoginResponse loginResponse = app.getLoginResponse();
        // The hash combines the server identifier, the token, this timestamp and the user hash
        // key. Its exceptions propagate to the caller.
        String privateKey = app.getPrivateHashKey(
                loginResponse.getIdentifierForServer(),
                loginResponse.getTokenId(), timestamp, loginResponse.getUserHashKey());

        // The fields are read at this moment, so edits made while the request is in flight are
        // neither sent nor saved locally.
        JSONObject jsonObject = buildUpdateJson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        Call<RegistrationResponse> call = apiService.updateAccountHolder(timestamp,
                "YOUR_API_KEY", privateKey, loginResponse.getTokenId(), body);
        call.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {

                // A first 401 triggers a fresh login, and then the whole method runs again once.
                // That recomputes the timestamp and hash from the new login response and rebuilds
                // the body from the current fields. The loader is hidden here and shown again by
                // the retried call.
                if (response.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            app.hideLoader();
                            app.showToast(app.getString(R.string.something_wrong));
                        }

                        @Override
                        public void loginSuccess() {
                            app.hideLoader();
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                updateAccountHolder(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Hides the loader again in case the retried call threw after it
                                // had shown the loader.
                                app.hideLoader();
                                app.showToast(app.getString(R.string.something_wrong));
                            }
                        }
                    });
                } else {
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            // The saved values come from the on-screen fields, not from the
                            // response. What is stored locally is therefore what was sent.
                            // The screen may have been rebuilt (turned) while the call ran; only
                            // an attached form is saved from and closed.
                            if (isAdded()) {
                                saveUpdatedUser();
                                getFragmentManager().popBackStack();
                            }
                            // The toast goes through the application object, so it is shown even
                            // when the fragment has left the screen.
                            app.showToast(app.getString(R.string.update_successful_msg));
                        } else {
                            // On an unsuccessful answer, the server's own message is shown and the
                            // form stays open for another try.
                            app.showToast(response.body().getResponseMessage());
                        }
                    }
                    // Reached for any non-401 answer and for a 401 on the retry, including an
                    // empty body, which shows nothing but still clears the loader.
                    app.hideLoader();
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                app.hideLoader();
                app.showToast(app.getString(R.string.something_wrong));
            }
        });
    }

    private void fetchAccountHolder() {
        fetchAccountHolder(false);
    }

    /**
     * Requests the holder's record with a token body and the same signing scheme as the update.
     * isRetry stops a second re-login loop.
     */
    private void fetchAccountHolder(final boolean isRetry) {
        final UNWifiApp app = getApp();
        app.showLoader(context, getString(R.string.please_wait_msg));

        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);

        final String timestamp = DateUtils.getTimeStamp();
        // Only the hashing exceptions are caught here, and they are printed.
        try {
            LoginResponse loginResponse = app.getLoginResponse();

            String privateKey = app.getPrivateHashKey(
                    loginResponse.getIdentifierForServer(),
                    loginResponse.getTokenId(), timestamp, loginResponse.getUserHashKey());

            JSONObject jsonObject = buildTokenJson(loginResponse);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            Call<GetAccountHolderResponse> call = apiService.getAccountHolder(timestamp, "YOUR_API_KEY",
                    privateKey, loginResponse.getTokenId(), body);
            call.enqueue(new Callback<GetAccountHolderResponse>() {
                @Override
                public void onResponse(Call<GetAccountHolderResponse> call, Response<GetAccountHolderResponse> response) {

                    // On a first 401, log in again and then repeat the fetch once, which signs with
                    // the new token and timestamp.
                    if (response.code() == 401 && !isRetry) {
                        app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                            @Override
                            public void loginFail() {
                                app.hideLoader();
                                app.showToast(app.getString(R.string.something_wrong));
                            }

                            @Override
                            public void loginSuccess() {
                                app.hideLoader();
                                // Retries only while attached, because the retry writes into this
                                // fragment's views.
                                if (isAdded()) {
                                    fetchAccountHolder(true);
                                }
                            }
                        });
                    } else {
                        if (response.body() != null) {
                            GetAccountHolderResponse responseBody = response.body();
                            // For this call a response code of 0 means success. The update call
                            // checks getSuccess instead.
                            if (responseBody.getResponseCode() == 0) {
                                // The calling code is set before the phone text below. When
                                // setText on the phone field fires the watcher, a server number
                                // that lacks this code is replaced by the code alone.
                                countryCallingCode = countriesByCode.get(responseBody.getCountryCodeIso3()).getCountryCallingCode();

                                // The title arrives as a number, so 3 is shown as "Mrs" through
                                // getTitleNameMap.
                                titleTextView.setText(getTitleNameMap().get(responseBody.getTitle()));
                                firstNameTextView.setText(responseBody.getFirstName());
                                lastNameTextView.setText(responseBody.getLastName());
                                // Server dates use yyyy-MM-dd'T'HH:mm:ss and the form shows
                                // dd/MM/yyyy, so "1990-05-17T00:00:00" displays as "17/05/1990".
                                // buildUpdateJson converts it back.
                                dobTextView.setText(DateUtils.convertDateFormat(responseBody.getDateOfBirth(),
                                        "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy"));
                                emailTextView.setText(responseBody.getEmailAddress());
                                // The watcher runs here against the countryCallingCode set above.
                                phoneNumberEditText.setText(responseBody.getMobilePhone());
                                address1EditText.setText(responseBody.getAddressLine1());
                                address2EditText.setText(responseBody.getAddressLine2());
                                citySuburbEditText.setText(responseBody.getSuburb());
                                stateRegionEditText.setText(responseBody.getState());
                                postZipEditText.setText(responseBody.getPostcode());
                                // Uses the same ISO3 lookup as the calling code, so the country
                                // name and calling code come from one entry.
                                countryTextView.setText(countriesByCode.get(responseBody.getCountryCodeIso3()).getCountryName());
                                // Shown as received, even if it is not among currencyOptions.
                                currencyTextView.setText(responseBody.getPreferredCurrency());
                            } else {
                                app.showToast(responseBody.getResponseMessage());
                            }
                        }
                        app.hideLoader();
                    }

                }

                @Override
                public void onFailure(Call<GetAccountHolderResponse> call, Throwable t) {
                    app.hideLoader();
                    app.showToast(app.getString(R.string.something_wrong));
                }
            });

        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the sent form values into the stored User and the login response's currency. It only
     * runs after a successful update while attached.
     */
    private void saveUpdatedUser() {
        String firstName = firstNameTextView.getText().toString().trim();
        String lastName = lastNameTextView.getText().toString().trim();
        String dob = dobTextView.getText().toString().trim();
        String email = emailTextView.getText().toString().trim();
        String phone = phoneNumberEditText.getText().toString().trim();
        String title = titleTextView.getText().toString().trim();
        String country = countryTextView.getText().toString().trim();
        String currency = currencyTextView.getText().toString().trim();

        String address1 = address1EditText.getText().toString().trim();
        String address2 = address2EditText.getText().toString().trim();
        String suburb = citySuburbEditText.getText().toString().trim();
        String stateRegion = stateRegionEditText.getText().toString().trim();
        String postcode = postZipEditText.getText().toString().trim();

        // The local user keeps display values: the date as dd/MM/yyyy, the title as its label and
        // the country as its name, not the server codes.
        User user = getRegisteredUser();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setDob(dob);
        user.setEmail(email);
        user.setPhoneNumber(phone);
        user.setTitle(title);
        user.setCountry(country);
        user.setCurrency(currency);

        user.setAddress1(address1);
        user.setAddress2(address2);
        user.setSuburb(suburb);
        user.setState(stateRegion);
        user.setPostcode(postcode);
        user.update(user, context, getApp());

        // The currency change is persisted to preferences when stay-logged-in is on; otherwise it
        // lives only in the application's in-memory login response.
        LoginResponse loginResponse = getLoginResponse();
        loginResponse.setCurrency(currency);
        if (AppPreferences.isStayLoggedInEnabled(context)) {
            AppPreferences.saveLoginResponse(context, loginResponse);

        } else {
            getApp().setLoginResponse(loginResponse);
        }
    }

    /**
     * Parses the countries asset into countriesByName, countries, countriesByCode and countryNames
     * in one pass. Each object needs name, alpha3, calling and currency. A missing key throws
     * JSONException, which ends the loop and leaves the entries parsed so far in place.
     */
    private LinkedHashMap<String, CountryMenu> loadCountries() {
        // One typeface is shared by every country's decorated name.
        Typeface typeface = getApp().getTypeface(context, getString(R.string.publico_regular_chubb));
        String jsonString = null;
        try {
            jsonString = AppUtils.readStringFromAsset(context, getString(R.string.countries_file_name));
            JSONArray countriesArray = new JSONArray(jsonString);
            countryNames = new String[countriesArray.length()];
            for (int i = 0; i < countriesArray.length(); i++) {

                JSONObject jsonObject = countriesArray.getJSONObject(i);
                CountryMenu country = new CountryMenu();
                country.setCountryName(jsonObject.getString("name"));
                country.setCountryCodeIso3(jsonObject.getString("alpha3"));
                country.setCountryCallingCode(jsonObject.getString("calling"));
                country.setCurrency(jsonObject.getString("currency"));
                country.setDecoratedCountryName(typeface);
                countriesByName.put(country.getCountryName(), country);
                countries.add(country);
                countriesByCode.put(country.getCountryCodeIso3(), country);
                countryNames[i] = country.getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countriesByName;
    }


    /**
     * Returns true only when both checks pass. A true result from phoneNumberValidation is treated
     * as an invalid number. The checks stop at the first failure, so at most one toast is shown.
     */
    private boolean validateForm() {
        boolean validated = false;
        if (phoneNumberEditText.phoneNumberValidation()) {
            getApp().showToast(getString(R.string.invalid_phone_number));
        } else if (dobTextView.isEmpty()) {
            showToast(getString(R.string.dob_required));
        } else validated = true;
        return validated;
    }

    /**
     * Reverses the fetch mapping: title label to code, display date to server format, and country
     * name to ISO3. For example, "17/05/1990" is sent as "1990-05-17T00:00:00".
     */
    private JSONObject buildUpdateJson() throws JSONException {
        String firstName = firstNameTextView.getText().toString().trim();
        String lastName = lastNameTextView.getText().toString().trim();
        String dob = dobTextView.getText().toString().trim();
        String email = emailTextView.getText().toString().trim();
        String phone = phoneNumberEditText.getText().toString().trim();
        String title = titleTextView.getText().toString().trim();
        String country = countryTextView.getText().toString().trim();
        String currency = currencyTextView.getText().toString().trim();

        String address1 = address1EditText.getText().toString().trim();
        String address2 = address2EditText.getText().toString().trim();
        String suburb = citySuburbEditText.getText().toString().trim();
        String stateRegion = stateRegionEditText.getText().toString().trim();
        String postcode = postZipEditText.getText().toString().trim();

        JSONObject jsonObject = new JSONObject();
        // "Miss" is sent as 2.
        jsonObject.put("Title", getTitleCodeMap().get(title));
        jsonObject.put("FirstName", firstName);
        jsonObject.put("LastName", lastName);
        jsonObject.put("DateOfBirth", DateUtils.convertDateFormat(dob, "dd/MM/yyyy",
                "yyyy-MM-dd'T'HH:mm:ss"));
        // The displayed name must match a key of countriesByName exactly, which holds for names
        // set from the same asset by the fetch or the popup.
        jsonObject.put("CountryCodeIso3", countriesByName.get(country).getCountryCodeIso3());
        jsonObject.put("PreferredCurrency", currency);
        jsonObject.put("EmailAddress", email);
        jsonObject.put("MobilePhone", phone);

        jsonObject.put("AddressLine1", address1);
        jsonObject.put("AddressLine2", address2);
        jsonObject.put("Postcode", postcode);
        jsonObject.put("State", stateRegion);
        jsonObject.put("Suburb", suburb);

        return jsonObject;
    }

    /**
     * Maps a title label to its server code and is the inverse of getTitleNameMap. The two maps
     * must stay in step, or a fetched title would be sent back as a different code. A new map is
     * built on every call.
     */
    private LinkedHashMap<String, Integer> getTitleCodeMap() {
        LinkedHashMap<String, Integer> titlesMap = new LinkedHashMap<String, Integer>();
        titlesMap.put("Mr", 1);
        titlesMap.put("Mrs", 3);
        titlesMap.put("Miss", 2);
        titlesMap.put("Ms", 4);
        return titlesMap;
    }

    /**
     * Maps a server title code to its label for display. A code not listed here yields null.
     */
    private LinkedHashMap<Integer, String> getTitleNameMap() {
        LinkedHashMap<Integer, String> titlesMap = new LinkedHashMap<Integer, String>();
        titlesMap.put(1, "Mr");
        titlesMap.put(3, "Mrs");
        titlesMap.put(2, "Miss");
        titlesMap.put(4, "Ms");
        return titlesMap;
    }

    /**
     * Hides the keyboard first so the popup or picker is not covered, then acts on the id of the
     * clicked view.
     */
    @Override
    public void onClick(View view) {
        getApp().hideKeyboard(context);
        switch (view.getId()) {
            case R.id.titleTextView:
                PopupMenuHelper.showPopUpMenu(context, titleTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String value) {
                        titleTextView.setText(value);
                    }
                }, titleOptions);
                break;
            case R.id.countryTextView:
                PopupMenuHelper.showPopUpMenu(context, countryTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String value) {
                        countryTextView.setText(value);
                        // Choosing a country replaces the whole phone field with its calling code,
                        // discarding any number already typed.
                        countryCallingCode = countriesByName.get(value).getCountryCallingCode();
                        phoneNumberEditText.setText(countryCallingCode);
                        Selection.setSelection(phoneNumberEditText.getText(), phoneNumberEditText.getText().length());
                    }
                }, countryNames);
                break;
            case R.id.dobLayout:
                // The picker starts from the date of birth on screen, or from today when none is
                // shown, and it is given today as its showDateTo date.
                Date dobRef = new Date();
                if (!dobTextView.isEmpty()) {
                    String value = dobTextView.getValue();
                    dobRef = DateUtils.convertStringToDate(value, "dd/MM/yyyy");
                }
                Date toDate = new Date();

                DateUtils.DatePickerBuilder datePickerBuilder = new DateUtils.DatePickerBuilder()
                        .createDatePicker(context);
                // The returned format must stay dd/MM/yyyy, because convertStringToDate above and
                // buildUpdateJson both parse that format.
                datePickerBuilder.startFrom(dobRef)
                        .showDateTo(toDate)
                        .returnDateFormat("dd/MM/yyyy")
                        .datePickerTitleDateFormat("EEE, d MMM yyyy")
                        .showDatePicker(context, new DateUtils.DateSelectionListener() {
                            @Override
                            public void selectedDate(String dateOfBirth) {
                                dobTextView.setText(dateOfBirth);
                            }
                        });
                break;
            case R.id.currencyTextView:
                PopupMenuHelper.showPopUpMenu(context, currencyTextView, new PopupMenuHelper.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(String value) {
                        currencyTextView.setText(value);
                    }
                }, currencyOptions);
                break;

            case R.id.updateButton:
                // Only a form that passes validation is sent. An exception from building or
                // signing the request hides the loader and says something went wrong.
                if (validateForm()) {
                    try {
                        updateAccountHolder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getApp().hideLoader();
                        showToast(getString(R.string.something_wrong));
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters from a container are not
        // applied to its root.
        View view = inflater.inflate(R.layout.update_account, null);
        bindViews(view);
        // Countries are loaded before the fetch starts, because the fetch callback looks up the
        // server's ISO3 code in countriesByCode.
        loadCountries();

        checkNetworkThenLoad();

        return view;
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be a MainActivity, and it sets the toolbar title
        // with a back icon each time the screen resumes.
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.account_details_toolbar_title));
    }
}
