/*
 * Fetches the SOS alerts and vouchers data for a DataView and reports back through it. Each
 * attempt passes a timestamp, an app id, a key derived from the stored login response and the
 * token id, sends the user's currency as a JSON body, and enqueues the call. The view receives
 * loading, data and failure callbacks. setView must be called before any request, because getApp
 * reaches the application through the view's current activity.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SosAlertsAndVouchersResponse;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SosAlertsPresenter {

    private DataView<SosAlertsAndVouchersResponse> view;

    SosAlertsPresenter() {
    }

    private JSONObject buildRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            User user = getApp().getRegisteredUser();
            // Without a registered user, the body falls back to the fixed currency code here.
            String currency = user != null ? user.getCurrency() : "NGN";
            requestBody.put("Currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    public void getSOSAlertsAndVouchers() {
        getSOSAlertsAndVouchers(false);
    }

    /**
     * isRetry limits the re-login path to one attempt per public call. The retried call passes
     * true, so a second 401 goes to provideData instead of triggering another login.
     */
    private void getSOSAlertsAndVouchers(final boolean isRetry) {
        view.showLoadingView();
        UNWifiApp app = getApp();
        SleekApiService sleekService = app.getRetroFitClient().create(SleekApiService.class);
        LoginResponse loginResponse = app.getLoginResponse();
        // A fresh timestamp is taken on each attempt and the key is derived from it, so a retry
        // does not reuse the first attempt's key. If hashing throws, the key keeps its initial
        // value.
        String timeStamp = DateUtils.getTimeStamp();
        String authkey = "";
        try {
            authkey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = buildRequestBody();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());

        Call<SosAlertsAndVouchersResponse> sosAlertsAndVoucherCall = sleekService.getSosAlertsAndVouchers(timeStamp, "APP_ID_PLACEHOLDER",
                authkey, loginResponse.getTokenId(), requestBody);
        sosAlertsAndVoucherCall.enqueue(new Callback<SosAlertsAndVouchersResponse>() {

            @Override
            public void onResponse(Call<SosAlertsAndVouchersResponse> call, Response<SosAlertsAndVouchersResponse> response) {
                // On a first 401 the user logs in again, then the whole method is retried once with
                // a fresh timestamp and key. A failed login reports a webservice failure.
                if (response.code() == 401 && !isRetry) { // login again, then retry the request once
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            // The loading view is hidden here and shown again by the retried call.
                            view.hideLoadingView();
                            getSOSAlertsAndVouchers(true);
                        }

                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }
                    });
                } else {
                    // Any non-401 response, or a 401 on the retry, is handed over as is.
                    // Retrofit's body() is null for error responses, which
                    // SosAlertsFragment.provideData treats as a failure and answers with its retry
                    // screen.
                    view.provideData(response.body());
                    view.hideLoadingView();
                }
            }

            @Override
            public void onFailure(Call<SosAlertsAndVouchersResponse> call, Throwable t) {
                view.webserviceFailure();
                view.hideLoadingView();
            }
        });
    }

    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void setView(DataView<SosAlertsAndVouchersResponse> view) {
        this.view = view;
    }
}
