/*
 * Lets a signed-in user change their password. onClick validates the three fields, then
 * updatePassword sends both passwords AES-encrypted under a per-request HMAC key, with a
 * timestamp, a hash key and the token id as request arguments. On a first 401 it logs in again
 * through the app object and reruns the whole request once, with a new timestamp and new keys. A
 * successful response writes the returned password hash into the saved login data and pops this
 * screen off the back stack. The three edit-text fields are bound in initViews from onCreateView,
 * and every other method reads them, so they must be set first.
 */
package com.fenlerio.sleekapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.UpdatePasswordResponse;
import com.fenlerio.sleekapp.utils.AesEncryptor;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in initViews; validateInputs and buildPasswordJson both read these, so the view must
     * exist before either runs.
     */
    private CustomFontEditText oldPasswordEditText;
    private CustomFontEditText newPasswordEditText;
    private CustomFontEditText retypePasswordEditText;

    /**
     * This method builds json body for update request
     *
     * @param key key used to encrypt the passwords
     * @return json object
     */
    private JSONObject buildPasswordJson(String key) {
        // Both values are trimmed before encryption, so surrounding spaces never reach the server,
        // while validateInputs checks for empty fields on the untrimmed text.
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String newPassword = newPasswordEditText.getText().toString().trim();
        JSONObject object = new JSONObject();
        try {
            object.put("OldPassword", AesEncryptor.encrypt(key, oldPassword));
            object.put("NewPassword", AesEncryptor.encrypt(key, newPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * This method calls api to update password
     */
    private void updatePassword() {
        updatePassword(false);
    }

    /**
     * isRetry marks the single rerun after a re-login, so a 401 on that rerun ends the flow
     * instead of looping.
     */
    private void updatePassword(final boolean isRetry) {
        final UNWifiApp app = getApp();
        // The loader stays up until a response or failure hides it; on the 401 path the login
        // callback hides it, and the rerun shows it again.
        app.showLoader(context, getString(R.string.please_wait_msg));
        // A new Retrofit client is built on every call against the current backend URL, with Gson
        // decoding the reply into UpdatePasswordResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UNWifiApp.getBackendUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        SleekApiService request = retrofit.create(SleekApiService.class);
        final LoginResponse loginResponse = app.getLoginResponse();
        // One timestamp feeds both the private hash key and the encryption key and is also sent
        // with the request, so all three come from the same value.
        String timeStamp = DateUtils.getTimeStamp();
        String privateHashKey = "";
        String encryptionKey = "";
        try {
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
            // The AES key for the password fields is the HMAC-SHA1 of the timestamp keyed with the
            // user hash key, so it differs for every request.
            encryptionKey = HmacUtils.hmacSha1(timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            encryptionKey = "";
        }
        JSONObject jsonObject = buildPasswordJson(encryptionKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<UpdatePasswordResponse> call = request.updatePassword(timeStamp, "YOUR_API_KEY", privateHashKey, loginResponse.getTokenId(), body);
        call.enqueue(new Callback<UpdatePasswordResponse>() {
            @Override
            public void onResponse(Call<UpdatePasswordResponse> call, Response<UpdatePasswordResponse> response) {
                // A first 401 triggers a fresh login and, on success, one full rerun of
                // updatePassword with a new timestamp and new keys. A rerun that gets a 401 does
                // not log in again.
                if (response.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(context, new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            app.hideLoader();
                            if (isAdded()) {
                                updatePassword(true);
                            }
                        }

                        @Override
                        public void loginFail() {
                            app.hideLoader();
                            app.showToast(app.getString(R.string.something_wrong));
                        }
                    });
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so a 401 on the rerun or
                    // any other error code only hides the loader, with no message.
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            app.showToast(getString(R.string.password_update_success_msg));
                            // Only the password hash is changed on the stored login response,
                            // which is then saved through AppPreferences.
                            loginResponse.setPasswordHash(response.body().getPasswordHash());
                            AppPreferences.saveLoginResponse(context, loginResponse);
                            getFragmentManager().popBackStack();
                        } else {
                            app.showToast(response.body().getResponseMessage());
                        }
                    }
                    app.hideLoader();
                }
            }

            @Override
            public void onFailure(Call<UpdatePasswordResponse> call, Throwable t) {
                // Network or conversion failures hide the loader and show a generic error; they
                // never trigger the re-login path.
                app.hideLoader();
                app.showToast(getString(R.string.something_wrong));
            }
        });
    }

    /**
     * This method initializes ui components
     *
     * @param view parent view
     */
    private void initViews(View view) {
        oldPasswordEditText = (CustomFontEditText) view.findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (CustomFontEditText) view.findViewById(R.id.newPasswordEditText);
        retypePasswordEditText = (CustomFontEditText) view.findViewById(R.id.retypePasswordEditText);
        FrameLayout submitButton = (FrameLayout) view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.closeButton).setVisibility(View.GONE);
    }

    /**
     * This method validates user input to change password
     *
     * @return true or false
     */
    private boolean validateInputs() {
        boolean isValid = false;
        // Checks run in this order and only the first failing one shows a toast: empty old, empty
        // new, empty retype, pattern, mismatch, then old equal to new.
        if (oldPasswordEditText.getText().toString().equals("")) {
            getApp().showToast(getString(R.string.old_password_required));
        } else if (newPasswordEditText.getText().toString().equals("")) {
            getApp().showToast(getString(R.string.new_password_required));
        } else if (retypePasswordEditText.getText().toString().equals("")) {
            getApp().showToast(getString(R.string.retype_password_required));
        } else if (!isValidPassword(newPasswordEditText.getText().toString())) {
            getApp().showToast(getString(R.string.invalid_password_msg));
        } else if (!newPasswordEditText.getText().toString().trim().equals(retypePasswordEditText.getText().toString().trim())) {
            getApp().showToast(getString(R.string.incorrect_password));
        } else if (oldPasswordEditText.getText().toString().trim().equals(newPasswordEditText.getText().toString().trim())) {
            getApp().showToast(getString(R.string.password_cannot_same));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * This method validates password with regular expression
     *
     * @param passwordStr password to check
     * @return true or false
     */
    public boolean isValidPassword(String passwordStr) {
        Pattern pattern;
        Matcher matcher;
        // Requires a digit, one of *@#$%^&+=, a lowercase and an uppercase letter, no whitespace,
        // and 8 to 30 characters in total. For example, "Abcdef1@" matches, but "abcdef1@" fails
        // because it has no uppercase letter.
        final String PASSWORD_PATTERN = "^((?=.*[0-9])"
                + "(?=.*[*@#$%^&+=]))"
                + "(?=.*[a-z])(?=.*[A-Z])"
                + "(?=\\S+$).{8,30}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(passwordStr);
        return matcher.matches();
    }

    @Override
    public void onClick(View view) {
        getApp().hideKeyboard(context);
        switch (view.getId()) {
            // Only the submit button has this fragment as its click listener.
            case R.id.submitButton:
                if (validateInputs()) {
                    updatePassword();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.change_password, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.change_password_toolbar_title));
    }
}
