/*
 * Fetches and updates SOS alert settings over Retrofit, signing each request with a fresh
 * timestamp and a hash key built from the app's stored login response, and hands results to a
 * SosSettingsView. The fetch sends a request-token body from the app and expects SOSAlertSettings
 * back; the update sends the settings serialized by Gson and expects a BaseResponse. setView must
 * be called before either, since getApp and every callback use the view. Both follow one pattern:
 * a login and resend after a first 401, provideData for other statuses, webserviceFailure for
 * transport errors.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.SOSAlertSettings;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.SosSettingsView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosSettingsPresenter {

    /**
     * Null until setView; supplies the activity and receives the loading, data and failure calls.
     */
    private SosSettingsView view;

    /**
     * Package-private, so instances come from SosSettingsPresenterFactory, each without a view.
     */
    SosSettingsPresenter() {

    }

    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void getSOSSettings() {
        getSOSSettings(false);
    }

    /**
     * isRetry marks the single resend after a re-login; the public overload always starts with
     * false.
     */
    private void getSOSSettings(final boolean isRetry) {

        view.showLoadingView();


        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        // The app must already hold a login response, since its getters are called with no null
        // check.
        LoginResponse loginResponse = app.getLoginResponse();
        String privateHashKey = "";
        try {
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        // The fetch body is not built here; it is whatever JSON getRequestToken derives from the
        // same login response used for the hash.
        JSONObject jsonObject = getApp().getRequestToken(loginResponse);

        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<SOSAlertSettings> call =
                service.getSosAlertSettings(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<SOSAlertSettings>() {
            @Override
            public void onFailure(Call<SOSAlertSettings> call, Throwable t) {
                // Transport failures skip the re-login path and just end the loading state.
                view.hideLoadingView();
                view.webserviceFailure();
            }

            @Override
            public void onResponse(Call<SOSAlertSettings> call, Response<SOSAlertSettings> response) {

                int status = response.code();
                // On a first 401 the app logs in again and the whole fetch restarts once. The
                // timestamp and hash key are rebuilt from whatever login response the app then
                // holds.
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
                            getSOSSettings(true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Every status other than a first 401 lands here. For a non-2xx reply Retrofit
                    // gives a null body.
                    view.provideData(response.body());
                }
            }

        });
    }

    public void setView(SosSettingsView view) {
        this.view = view;
    }

    /**
     * Gson serializes the settings object's fields reflectively, so the request keys follow how
     * Gson maps SOSAlertSettings rather than keys written here.
     */
    private String toJson(SOSAlertSettings sos) {
        Gson gson = new Gson();
        return gson.toJson(sos);
    }

    /**
     * Same flow as the fetch, but it sends the given settings. The single retry after a first 401
     * resends the same object.
     */
    public void updateSOSSettings(final SOSAlertSettings sos) {
        updateSOSSettings(sos, false);
    }

    /**
     * Same steps as the fetch, but the body is the Gson form of sos and the reply type is
     * BaseResponse rather than SOSAlertSettings.
     */
    private void updateSOSSettings(final SOSAlertSettings sos, final boolean isRetry) {

        view.showLoadingView();

        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        LoginResponse loginResponse = app.getLoginResponse();
        String privateHashKey = "";
        try {
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), toJson(sos));
        Call<BaseResponse> call =
                service.updateSosAlertSettings(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
                // A 401 on the resend falls to the else branch, so at most one login happens per
                // update.
                if (status == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            // Hidden before the resend because updateSOSSettings shows the loading
                            // view again on entry.
                            view.hideLoadingView();
                            updateSOSSettings(sos, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Any status other than a first 401 arrives here; non-2xx replies give a null
                    // body.
                    view.provideData(response.body());
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }
}
