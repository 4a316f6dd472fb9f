/*
 * Lets a user request a password reset by email. A click on the reset button hides the keyboard,
 * checks that the field is non-empty and that the network is up, then calls sendResetRequest.
 * sendResetRequest signs the call with a public hash of a timestamp and encrypts the trimmed email
 * with an HMAC-SHA1 of that same timestamp before posting it. A non-cancelable progress dialog
 * covers the request and is dismissed on every outcome. On success the field is cleared and a
 * confirmation dialog appears; if the server refuses, its message is shown as a toast.
 */
package com.fenlerio.sleekapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.utils.AesEncryptor;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private CustomFontEditText emailField;

    private JSONObject buildResetJson(String privateKey) {
        JSONObject object = new JSONObject();
        String encEmail = AesEncryptor.encrypt(privateKey, emailField.getText().toString().trim());
        try {
            object.put("EmailAddress", encEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void initViews() {
        FrameLayout resetButton = (FrameLayout) findViewById(R.id.resetButton);
        emailField = (CustomFontEditText) findViewById(R.id.emailEditText);
        resetButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow uses a custom drawable, so the toolbar shows only
        // navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_new);
    }

    private boolean validateEmail() {
        // Clears any error left on the field; only emptiness is checked, not the email's format,
        // and the message appears as a toast rather than on the field.
        emailField.setError(null);
        boolean valid = true;
        if (emailField.isEmpty()) {
            valid = false;
            ((UNWifiApp) getApplication()).showToast(getString(R.string.please_enter_email));
        }
        return valid;
    }

    private void sendResetRequest() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.please_wait_msg));
        progress.show();
        // Not cancelable, so the user cannot dismiss the dialog with back while the request runs.
        progress.setCancelable(false);

        UNWifiApp app = (UNWifiApp) getApplication();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        // Both keys are derived from the one timestamp that is also sent with the request.
        String hashKey = "",privateHashKey = "";
        try {
            hashKey = app.getPublicHashKey(timeStamp);
            // Exceptions from either step are only logged, and the request is still built and
            // sent.
            privateHashKey = HmacUtils.hmacSha1(timeStamp, "YOUR_HMAC_KEY");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        JSONObject json = buildResetJson(privateHashKey);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        apiService.resetPassword(timeStamp, "YOUR_APP_ID", hashKey, body).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                progress.dismiss();
                // A null body, which Retrofit gives for non-success HTTP codes, leaves the screen
                // unchanged apart from the dismissed dialog.
                RegistrationResponse result = response.body();
                if (result != null) {
                    if (result.getSuccess()) {
                        // Clearing the field after success means a second tap fails validation
                        // instead of resending the same address.
                        emailField.setText("");
                        DialogUtils.showSimpleAlertDialog(ForgotPassword.this, getString(R.string.reset_pass_success_msg), null, new DialogUtils.OkCallback() {
                            @Override
                            public void okButtonClick() {

                            }
                        }, app.getTypeface(ForgotPassword.this, getString(R.string.publico_regular_chubb)));
                    } else {
                        app.showToast(result.getResponseMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // Transport failures only close the dialog; no message is shown.
                progress.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        ((UNWifiApp) getApplication()).hideKeyboard(this);
        if (v.getId() == R.id.resetButton) {
            if (validateEmail()) {
                if(((UNWifiApp) getApplication()).isNetworkAvailable()) {
                sendResetRequest();
                }else{
                    ((UNWifiApp)getApplication()).showToast(getString(R.string.internet_connection_msg));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setupToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the close item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.cross_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, whether the close item or the home-as-up arrow, finishes the screen.
        finish();
        return true;
    }
}
