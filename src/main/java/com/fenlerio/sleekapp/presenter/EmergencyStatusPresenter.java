/*
 * Sends a help status for an emergency event as a small JSON body, signed with a fresh timestamp
 * and a hash key from the app's login response, and reports results to a DataView of BaseResponse.
 * setView must come first, since getApp and every callback use the view. A first 401 leads to a
 * login and one resend; other statuses reach provideData and transport failures reach
 * webserviceFailure.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.LoginResponse;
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

public class EmergencyStatusPresenter {

    /**
     * Package-private and null until setView; it supplies the activity for getApp and login and
     * receives the loading, data and failure calls.
     */
    DataView<BaseResponse> view;

    EmergencyStatusPresenter() {

    }

    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void setView(DataView<BaseResponse> view) {
        this.view = view;
    }

    /**
     * Unlike the contact bodies there is no wrapper object: EventId and HelpStatus sit at the top
     * level. The status parameter here is the help status, not an HTTP code. A JSONException
     * prints its trace and the partial object is still returned.
     */
    private String buildStatusJson(EmergencyEvents events, int status) {
        JSONObject primaryJsonObject = new JSONObject();

        try {
            primaryJsonObject.put("EventId", events.getEventId());
            primaryJsonObject.put("HelpStatus", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * helpStatus is sent unchanged as HelpStatus. A first 401 triggers a login, then one resend with
     * the same event and status.
     */
    public void updateEmergencyStatus(final EmergencyEvents events, final int helpStatus){
        updateEmergencyStatus(events, helpStatus, false);
    }

    /**
     * isRetry is false on the first attempt and true on the single resend; each attempt takes a
     * new timestamp and hash key.
     */
    private void updateEmergencyStatus(final EmergencyEvents events, final int helpStatus, final boolean isRetry){
        view.showLoadingView();

        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        // Requires a stored login response, since its getters are called unchecked.
        LoginResponse loginResponse = app.getLoginResponse();
        String privateHashKey = "";
        try {
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }


        String jsonOutput = buildStatusJson(events, helpStatus);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.
                updateEmergencyStatus(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
                // Here status is the HTTP code; a 401 on the resend goes to the else branch, so
                // login is attempted at most once per update.
                if (status == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            view.hideLoadingView();
                            updateEmergencyStatus(events, helpStatus, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // All statuses other than a first 401 reach the view. Retrofit returns a null
                    // body unless the status is 2xx.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Transport failures end the loading state without any retry.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }
}
