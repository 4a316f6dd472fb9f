/*
 * Sends the SOS alert activation request, which can carry a new emergency contact, a trip, or
 * both, and reports the outcome to a single DataView. setView must be called before
 * activateSOSAlert, because the app object, the Retrofit service and the loading view all come
 * through that view. Each attempt builds a JSON body limited to @Expose fields, signs it with the
 * login response's values and a fresh timestamp, and enqueues it. A first 401 triggers a re-login
 * and one retry; any other response goes to provideData.
 */
package com.fenlerio.sleekapp.activity.activation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.ActivateSOSAlertRequest;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class SosActivationPresenter {

    /**
     * The only receiver of loading, data and failure callbacks. Callbacks read this field when
     * they run, so a later setView redirects results of calls still in flight.
     */
    private DataView<BaseResponse> view;

    /**
     * Package-private; SosActivationPresenterFactory creates the instances.
     */
    SosActivationPresenter() {

    }

    private String buildRequestJson(EmergencyContact contact, Trip trip) {

        ActivateSOSAlertRequest activateSOSAlertRequest = new ActivateSOSAlertRequest();

        if (contact != null) {
            activateSOSAlertRequest.setAddContact(true);
            activateSOSAlertRequest.setEmergencyContact(contact);
        } else {
            activateSOSAlertRequest.setAddContact(false);
        }

        if (trip != null) {
            activateSOSAlertRequest.setAddTrip(true);
            activateSOSAlertRequest.setTrip(trip);
        } else {
            activateSOSAlertRequest.setAddTrip(false);
        }

        // Create JSON...
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        return gson.toJson(activateSOSAlertRequest);
    }

    /**
     * Shows the loading view and signs the request with the current timestamp. On a first 401 it
     * logs in again and repeats the whole call once with the same contact and trip.
     */
    public void activateSOSAlert(final EmergencyContact contact, final Trip trip) {
        activateSOSAlert(contact, trip, false);
    }

    /**
     * isRetry is false on the first attempt and true only on the call made after a successful
     * re-login, which caps the retries at one.
     */
    private void activateSOSAlert(final EmergencyContact contact, final Trip trip, final boolean isRetry) {

        view.showLoadingView();

        final UNWifiApp app = getApp();
        final SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = app.getLoginResponse();
        // A single timestamp is both signed into the hash key and sent with the request, so both
        // values must come from this one call.
        final String currentTimeStamp = DateUtils.getTimeStamp();
        String privateHashKey = "";

        // Calculate private hash key...
        try {
            // On NoSuchAlgorithmException or InvalidKeyException, the stack trace is printed and
            // execution continues on to build and send the request.
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), currentTimeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        String requestJson = buildRequestJson(contact, trip);
        // The body is sent with the application/json media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson);

        Call<BaseResponse> call = service.activateSosAlertSubscription(currentTimeStamp, "YOUR_REQUEST_APP_ID", privateHashKey, loginResponse.getTokenId(), requestBody);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                // A first 401 starts a fresh login and one retry. The loading view is hidden before
                // the retry because the repeated call shows it again.
                if (response.code() == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            view.hideLoadingView();
                            activateSOSAlert(contact, trip, true);
                        }

                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }
                    });
                } else {
                    // Any non-401 code, or a 401 on the retry, reaches provideData. For a non-2xx
                    // response Retrofit's body() is null, which the views turn into the generic
                    // error toast.
                    view.hideLoadingView();
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network and conversion failures skip provideData and go to webserviceFailure.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    public UNWifiApp getApp() {

        // Works only while view is set and can return its current activity.
        return (UNWifiApp) this.view.getCurrentActivity().getApplicationContext();
    }

    public void setView(DataView<BaseResponse> view) {

        this.view = view;
    }
}
