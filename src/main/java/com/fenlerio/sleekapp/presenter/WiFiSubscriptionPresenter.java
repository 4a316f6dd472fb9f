/*
 * Fetches the user's WiFi subscriptions and vouchers and hands the result to a DataView.
 * getWiFiPassDetails shows the loading state, signs the request with a timestamp and a hash from
 * UNWifiApp, posts the user's currency as JSON and enqueues the call. The callback passes the body
 * or the failure to the view, and on a first 401 it logs in again and repeats the request once.
 * The view is the only shared state and must be set through setView before anything else, since
 * even the application object is reached through it.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for Module of WiFi Subscription and Vouchers
 */

public class WiFiSubscriptionPresenter {

    private DataView<GetWiFiSubscriptionsResponse> view;

    /**
     * Package-private, so instances come from WiFiSubscriptionPresenterFactory, and setView must follow.
     */
    WiFiSubscriptionPresenter() {

    }

    /**
     * Builds a Currency entry from the registered user, or uses the fixed code NGN when no user is
     * registered. If the put fails, the body is sent without Currency.
     */
    private JSONObject buildCurrencyBody() {
        final JSONObject currencyData = new JSONObject();
        try {
            final User user = getApp().getRegisteredUser();
            if (user != null) {
                currencyData.put("Currency", user.getCurrency());
            } else {
                currencyData.put("Currency", "NGN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return currencyData;
    }

    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void getWiFiPassDetails() {
        getWiFiPassDetails(false);
    }

    /**
     * isRetry is false on the public entry and true only for the rerun after a successful
     * re-login, which limits retries to one.
     */
    private void getWiFiPassDetails(final boolean isRetry) {
        view.showLoadingView();
        final UNWifiApp app = getApp();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = app.getLoginResponse();
        // One timestamp feeds both the hash and the timestamp argument, so both must come from
        // this single call.
        final String timestamp = DateUtils.getTimeStamp();
        String privateHashKey = "";
        // If hashing fails, the empty string is sent as the key and the request still goes out.
        try {
            privateHashKey = app.getPrivateHashKey(
                    loginResponse.getIdentifierForServer(), loginResponse.getTokenId(),
                    timestamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        final JSONObject currencyBody = buildCurrencyBody();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), currencyBody.toString());

        Call<GetWiFiSubscriptionsResponse> call = apiService.getWiFiSubscriptionsAndVouchers(timestamp,
                "YOUR_SUBSCRIPTION_KEY", privateHashKey, loginResponse.getTokenId(), requestBody);
        call.enqueue(new Callback<GetWiFiSubscriptionsResponse>() {
            @Override
            public void onResponse(Call<GetWiFiSubscriptionsResponse> call, Response<GetWiFiSubscriptionsResponse> response) {

                // On a first 401 it logs in again and, on success, reruns this whole method once,
                // which shows the loading view again.
                if (response.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            // Hides the first loading view before the rerun shows a new one, so
                            // show and hide calls stay paired.
                            view.hideLoadingView();
                            getWiFiPassDetails(true);
                        }
                    });
                } else {
                    // Every status other than a first 401, including other errors, reaches the
                    // view as data.
                    view.provideData(response.body());
                    // For non-2xx codes Retrofit does not parse a body, so the data handed over
                    // above is null and provideData must accept null.
                    view.hideLoadingView();
                }
            }

            @Override
            public void onFailure(Call<GetWiFiSubscriptionsResponse> call, Throwable t) {
                // Covers network errors and responses that cannot be parsed; the view is told of
                // the failure and gets no data.
                view.webserviceFailure();
                view.hideLoadingView();
            }
        });
    }

    public void setView(DataView<GetWiFiSubscriptionsResponse> view) {
        this.view = view;
    }
}
