/*
 * Loads the user's trips from the API and delivers them to an attached TripsView, wrapping the
 * call in loading indicators. The view must be set through setView before getTrips, because the
 * application object is reached through its current activity. Each attempt reads the stored login
 * response, signs the call with a new timestamp and private hash, and posts the application's
 * request-token JSON as the body. Network failures and a failed re-login both end in
 * webserviceFailure.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.GetTripsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.TripsView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class TripsPresenter {
    private TripsView view;

    TripsPresenter() {
    }

    public UNWifiApp getApp() {
        return ((UNWifiApp) view.getCurrentActivity().getApplicationContext());
    }

    public void getTrips() {
        getTrips(false);
    }

    /**
     * The isRetry flag limits recovery to one login per getTrips call, because on the repeated
     * call a 401 is passed straight to provideData.
     */
    private void getTrips(final boolean isRetry) {
        this.view.showLoadingView();
        final UNWifiApp app = getApp();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        String key = "YOUR_API_KEY";
        String timeStamp = DateUtils.getTimeStamp();
        String privateHash = "";
        final LoginResponse loginResponse = app.getLoginResponse();
        try {
            // A hashing exception is printed and swallowed, so the call proceeds with privateHash
            // unchanged.
            privateHash = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        JSONObject basicDetails = getApp().getRequestToken(loginResponse);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), basicDetails.toString());
        // Headers and body are fixed here, and a retry builds a new Call rather than reusing this
        // one.
        Call<GetTripsResponse> call = apiService.getTrips(timeStamp, key, privateHash, loginResponse.getTokenId(), body);
        // A first 401 triggers a fresh login. If that succeeds, getTrips runs again once with a new
        // timestamp and hash.
        call.enqueue(new Callback<GetTripsResponse>() {
            @Override
            public void onResponse(Call<GetTripsResponse> call, Response<GetTripsResponse> response) {
                // session expired: log in again, then retry the request once
                if (response.code() == 401 && !isRetry)
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            // Hidden before the retry because getTrips shows the loading view
                            // again on entry.
                            view.hideLoadingView();
                            getTrips(true);
                        }
                    });
                else {
                    view.hideLoadingView();
                    // Responses other than a first 401 land here, including errors, where body()
                    // is null.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<GetTripsResponse> call, Throwable t) {
                // Transport errors such as a lost connection arrive here rather than in
                // onResponse.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    public void setView(TripsView view) {
        this.view = view;
    }
}
