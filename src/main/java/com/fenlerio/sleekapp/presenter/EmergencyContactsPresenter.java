/*
 * Fetches the signed-in user's emergency contacts and hands the parsed response to an attached
 * DataView, with loading indicators around the call. setView must run first, since getApp and
 * every callback reach the application and activity through the view. Each attempt reads the
 * stored login response, computes a private hash over its identifier, token and a new timestamp,
 * and posts the application's request-token JSON as the body. Transport errors and a failed
 * re-login both end in webserviceFailure.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.GetEmergencyContactResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class EmergencyContactsPresenter {
    private DataView<GetEmergencyContactResponse> view;

    /**
     * Package-private, so instances are created from within this package, as
     * EmergencyContactsPresenterFactory does.
     */
    EmergencyContactsPresenter() {
    }

    public UNWifiApp getApp() {
        return ((UNWifiApp) view.getCurrentActivity().getApplicationContext());
    }

    public void getEmergencyContacts() {
        getEmergencyContacts(false);
    }

    /**
     * isRetry is true only for the repeat after a successful re-login, so a further 401 falls
     * through to provideData instead of starting another login.
     */
    private void getEmergencyContacts(final boolean isRetry) {
        this.view.showLoadingView();
        final UNWifiApp app = getApp();
        SleekApiService apiService = app.getRetroFitClient().create(SleekApiService.class);
        String key = "YOUR_API_KEY";
        String timeStamp = DateUtils.getTimeStamp();
        String privateHash = "";
        final LoginResponse loginResponse = app.getLoginResponse();
        try {
            // If hashing throws, the exception is only printed and the request still goes out with
            // privateHash left as initialised.
            privateHash = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        JSONObject basicDetails = getApp().getRequestToken(loginResponse);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), basicDetails.toString());
        Call<GetEmergencyContactResponse> call = apiService.getEmergencyContacts(timeStamp, key, privateHash, loginResponse.getTokenId(), body);
        // A first 401 makes the app log in again. Success repeats the whole request once with a
        // fresh timestamp and hash.
        call.enqueue(new Callback<GetEmergencyContactResponse>() {
            @Override
            public void onResponse(Call<GetEmergencyContactResponse> call, Response<GetEmergencyContactResponse> response) {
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
                            // Hiding here balances the showLoadingView that the repeated call
                            // makes on entry.
                            view.hideLoadingView();
                            getEmergencyContacts(true);
                        }
                    });
                else {
                    view.hideLoadingView();
                    // Error responses other than a first 401 also arrive here, with a null body.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<GetEmergencyContactResponse> call, Throwable t) {
                // Reached when no HTTP response arrives at all, for example with no connection.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    public void setView(DataView<GetEmergencyContactResponse> view) {
        this.view = view;
    }
}
