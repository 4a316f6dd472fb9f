/*
 * Waits for a purchased WiFi subscription to appear by polling the subscriptions endpoint once a
 * minute for up to fifteen minutes, but only when the launching intent carries a currency. Each
 * poll signs its request with a fresh timestamp and the logged-in user's keys, logs in again once
 * on a 401, and inspects the result. A qualifying subscription sets the shared activated flag and
 * ends polling early by calling the timer's onFinish. onFinish swaps the retrieving layout for
 * either the available layout or the error layout, depending on that flag, and the back button
 * uses the same flag to choose between MainActivity and closing.
 */
package com.fenlerio.sleekapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;
import com.fenlerio.sleekapp.view.ActivityCallbacks;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandlingActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, ActivityCallbacks {

    LinearLayout retrieveLayout;
    LinearLayout availableLayout;
    LinearLayout errorLayout;
    private String currency;
    private CountDownTimer pollTimer;
    /**
     * Set only from poll results; read by onFinish to pick the layout and by the back button to
     * pick the destination.
     */
    private boolean activated = false;
    @Inject
    PermissionsPresenter presenter;

    private void initViews() {
        retrieveLayout = (LinearLayout) findViewById(R.id.retrieveSubscriptionLayout);
        availableLayout = (LinearLayout) findViewById(R.id.subscriptionAvailableLayout);
        errorLayout = (LinearLayout) findViewById(R.id.subscriptionErrorLayout);
        FrameLayout viewSubscriptionButton = (FrameLayout) findViewById(R.id.viewSubscriptionButton);
        FrameLayout contactSupportButton = (FrameLayout) findViewById(R.id.contactSupportButton);
        viewSubscriptionButton.setOnClickListener(this);
        contactSupportButton.setOnClickListener(this);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImage);
        ((UNWifiApp) getApplication()).showLoadingAnimation(loadingImageView);

        Intent intent = getIntent();
        // Polling starts only when the currency extra is present; without it no request is made
        // and the layouts stay as inflated.
        if (intent.hasExtra(getString(R.string.currency_value))) {
            currency = intent.getStringExtra(getString(R.string.currency_value));
            startPolling();
        }
        FrameLayout backButton = (FrameLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void openMainActivity() {
        Intent intent = new Intent(ErrorHandlingActivity.this, MainActivity.class);
        intent.putExtra(getString(R.string.shop_product_completed), true);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward by clearing the
        // activities above it, and the extra tells it a shop purchase completed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Checks the subscriptions once a minute for up to 15 minutes.
    private void startPolling() {
        // 15 * 60 * 1000 = 900000 ms in total with a 60000 ms interval, so roughly fifteen ticks,
        // each starting one fetch; responses arrive asynchronously and are not awaited between
        // ticks.
        pollTimer = new CountDownTimer(15 * 60 * 1000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fetchSubscriptions();
            }

            @Override
            public void onFinish() {
                if (activated) {
                    retrieveLayout.setVisibility(View.GONE);
                    availableLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    retrieveLayout.setVisibility(View.GONE);
                    availableLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // Cancelling here stops the remaining ticks when onFinish is invoked early from a
                // poll result; at natural expiry the timer is already done.
                pollTimer.cancel();
            }
        }.start();
    }

    private void fetchSubscriptions() {
        fetchSubscriptions(false);
    }

    /**
     * isRetry marks the call made after a fresh login, so a second 401 is not retried and the
     * retry chain is at most one level deep.
     */
    private void fetchSubscriptions(final boolean isRetry) {
        final UNWifiApp app = (UNWifiApp) getApplication();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        final LoginResponse response = app.getLoginResponse();
        final String timeStampServerParam = DateUtils.getTimeStamp();
        String hashKey = "";
        try {
            // Either signing exception is only logged, and the request is still sent afterwards.
            hashKey = app.getPrivateHashKey(response.getIdentifierForServer(), response.getTokenId(), timeStampServerParam, response.getUserHashKey());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        JSONObject object = buildCurrencyJson();
        // The body is a JSON object holding the single Currency field taken from the intent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        final Context context = this;
        apiService.getWiFiSubscriptionsAndVouchers(timeStampServerParam, "YOUR_APP_ID",
                hashKey, response.getTokenId(), body).enqueue(new Callback<GetWiFiSubscriptionsResponse>() {
            @Override
            public void onResponse(Call<GetWiFiSubscriptionsResponse> call, Response<GetWiFiSubscriptionsResponse> response1) {
                // Only the first 401 triggers loginWithIdentifier; on success the fetch repeats
                // with isRetry true, and on failure a generic toast is shown, this poll ends, and
                // the timer keeps ticking.
                if(response1.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(ErrorHandlingActivity.this, new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            app.hideLoader();
                            app.showToast(getString(R.string.something_wrong));
                        }

                        @Override
                        public void loginSuccess() {
                            app.hideLoader();
                            fetchSubscriptions(true);
                        }
                    });
                } else {
                    // Retrofit gives a null body for non-success responses, so those, including a
                    // repeated 401, fall through without changing any state.
                    GetWiFiSubscriptionsResponse result = response1.body();
                    if (result != null) {
                        // Only a zero response code with at least one subscription group counts;
                        // anything else leaves polling to continue.
                        if (result.getResponseCode() == 0 && result.getSubscriptionsInfo().size() != 0) {
                            // With the iPass wait extra, activation needs three things: a
                            // non-deactivated group, an ACTIVE subscription in it, and iPass
                            // activation not yet recorded as complete. If activation is already
                            // complete, nothing changes here and polling runs until the timer
                            // ends.
                            if (getIntent().hasExtra(getString(R.string.wait_for_ipass_activation))) {
                                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfos = result.getSubscriptionsInfo();
                                for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionsInfo : subscriptionsInfos) {
                                    if (subscriptionsInfo.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                                        List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptions = subscriptionsInfo.getSubscriptions();
                                        if (subscriptions.size() != 0) {
                                            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptions) {
                                                if (subscription.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                                                    if (!AppPreferences.isIPassActivationCompleted(context)) {
                                                        // The group's token from getAcaToken is stored
                                                        // before the two services are started.
                                                        AppPreferences.setIPassToken(context, subscriptionsInfo.getAcaToken());
                                                        context.startService(new Intent(context, WifiService.class));
                                                        context.startService(new Intent(context, IPassActivationService.class));
                                                        DialogUtils.showCloseAlertDialog(context, getString(R.string.activation_msg), null,
                                                                app.getTypeface(context, getString(R.string.publico_regular_chubb)), getString(R.string.action_close), new DialogUtils.OkCallback() {
                                                                    @Override
                                                                    public void okButtonClick() {

                                                                    }
                                                                });
                                                        activated = true;
                                                        pollTimer.onFinish();
                                                        // break leaves only the inner subscription loop; the
                                                        // outer loop over groups continues.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Without the wait extra, any non-empty successful list is enough
                                // to count as activated.
                                activated = true;
                                pollTimer.onFinish();
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetWiFiSubscriptionsResponse> call, Throwable t) {

            }
        });
    }

    private JSONObject buildCurrencyJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("Currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void dialSupport() {
        Intent callSupport = new Intent(Intent.ACTION_DIAL);
        // Opens the dialer with the support number prefilled through a tel: URI; the user still
        // places the call.
        callSupport.setData(Uri.parse("tel:" + getString(R.string.phone_number)));
        startActivity(callSupport);
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactSupportButton:
                dialSupport();
                break;
            case R.id.viewSubscriptionButton:
                openMainActivity();
                break;
            case R.id.backButton:
                if (activated) {
                    openMainActivity();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_handling_layout);
        initViews();
        ((UNWifiApp) getApplicationContext()).getComponent().inject(this);
        presenter.setView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so the timer starts no fetch after the activity is
        // destroyed.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
    }
}
