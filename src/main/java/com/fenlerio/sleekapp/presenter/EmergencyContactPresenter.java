/*
 * Builds JSON bodies for adding or updating an emergency contact, signs each request with a fresh
 * timestamp and a hash key derived from the app's stored login response, and sends it through
 * Retrofit, reporting progress and results to a BaseResponseView. setView must be called before
 * any request, because getApp, the loading calls and the callbacks all go through the view. Each
 * public method delegates to a private overload with isRetry false. A first 401 triggers a login
 * and one resend with isRetry true, any other status goes to provideData, and a transport failure
 * goes to webserviceFailure.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.EmergencyContact;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.BaseResponseView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmergencyContactPresenter {

    /**
     * Receives the loading, data and failure calls and supplies the current activity; it stays
     * null until setView, so getApp and every request fail before then.
     */
    private BaseResponseView view;

    /**
     * Package-private, so instances come from EmergencyContactPresenterFactory in this package,
     * each new and without a view.
     */
    EmergencyContactPresenter() {

    }

    /**
     * Reached through the view's activity, so it needs setView first; the cast throws
     * ClassCastException if the application context is not a UNWifiApp.
     */
    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }


    public void setView(BaseResponseView view) {
        this.view = view;
    }

    /**
     * The add body holds the contact fields under a single EmergencyContact key and carries no
     * ReferenceNumber. If put throws, the trace is printed and the object built so far is still
     * serialized.
     */
    private String buildAddJson(EmergencyContact contact) {
        JSONObject primaryJsonObject = new JSONObject();

        try {
            primaryJsonObject.put("EmergencyContact", buildContactJson(contact));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * Same nested object as the add body plus ReferenceNumber, added inside EmergencyContact
     * rather than at the top level.
     */
    private String buildUpdateJson(EmergencyContact contact) {
        JSONObject primaryJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = buildContactJson(contact);
            jsonObject.put("ReferenceNumber", contact.getReferenceNumber());
            primaryJsonObject.put("EmergencyContact", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * Like the update body, with a fixed Status of 20 (EmergencyContact.DELETED) added. It is used
     * when updateContact gets markDeleted true.
     */
    private String buildStatusUpdateJson(EmergencyContact contact) {
        JSONObject primaryJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = buildContactJson(contact);
            jsonObject.put("ReferenceNumber", contact.getReferenceNumber());
            jsonObject.put("Status", EmergencyContact.DELETED);
            primaryJsonObject.put("EmergencyContact", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * Shared by all three body builders, so a field added here reaches add, update and
     * status-update requests alike. A null getter value leaves its key out, since org.json's put
     * removes the key for null. A JSONException stops the remaining puts while keeping the keys
     * already set.
     */
    private JSONObject buildContactJson(EmergencyContact contact) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Country", contact.getCountryOfResidence());
            jsonObject.put("Email", contact.getEmail());
            jsonObject.put("FirstName", contact.getFirstName());
            jsonObject.put("IsPrimary", contact.isPrimaryContact());
            jsonObject.put("LastName", contact.getLastName());
            jsonObject.put("MobileNumber", contact.getMobileNumber());
            jsonObject.put("NotifySafe", contact.isMarkedSafe());
            jsonObject.put("NotifyUnresponsive", contact.isMarkedUnResponsive());
            jsonObject.put("NotifyUnsafe", contact.isMarkedUnSafe());
            jsonObject.put("RelationshipType", contact.getRelationShipTypeCode());
            jsonObject.put("SendLocation", contact.isSendLocationEnabled());
            jsonObject.put("Title", contact.getTitle());
            jsonObject.put("SafeMessage", contact.getSafeMessage());
            jsonObject.put("UnresponsiveMessage", contact.getUnresponsiveMessage());
            jsonObject.put("UnsafeMessage", contact.getUnsafeMessage());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Posts a new contact. On a first 401 it logs in again and resends the same contact once.
     */
    public void addContact(final EmergencyContact contact) {
        addContact(contact, false);
    }

    /**
     * isRetry tells the first attempt from the single resend after a re-login; each attempt
     * rebuilds the timestamp, hash key and body from scratch.
     */
    private void addContact(final EmergencyContact contact, final boolean isRetry) {
        view.showLoadingView();

        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        // The app must already hold a login response, since its getters are called with no null
        // check.
        LoginResponse loginResponse = app.getLoginResponse();
        String privateHashKey = "";
        try {
            // The same timeStamp goes into the hash and into the call below, keeping the signed
            // value and the sent value paired within one attempt.
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        String jsonOutput = buildAddJson(contact);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.addEmergencyContact(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        // enqueue returns at once; the callbacks run later, on Android's main thread with
        // Retrofit's default executor, so the view calls inside them happen on that thread.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
                // isRetry caps re-login at one per request: if the resend also gets 401, the else
                // branch hands the view a null body.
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
                            // Hiding first matters because this call shows the loading view again;
                            // the resend signs itself with whatever login response the app holds
                            // after the login.
                            addContact(contact, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Every status other than a first 401 reaches the view here. Retrofit's body is
                    // null when the status is not 2xx.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network or conversion failures get no retry, unlike a 401.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    /**
     * markDeleted picks the status-update body, which marks the contact deleted (Status 20), over the
     * plain update body. The single retry after a first 401 keeps the same choice.
     */
    public void updateContact(final EmergencyContact contact, final boolean markDeleted) {
        updateContact(contact, markDeleted, false);
    }

    /**
     * Same sequence as the private addContact, with markDeleted choosing the body and carried into
     * the resend.
     */
    private void updateContact(final EmergencyContact contact, final boolean markDeleted, final boolean isRetry) {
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

        // For example, markDeleted true sends the contact fields with ReferenceNumber and Status,
        // while false sends them with ReferenceNumber only.
        String jsonOutput = markDeleted ? buildStatusUpdateJson(contact) : buildUpdateJson(contact);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.
                updateEmergencyContact(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                int status = response.code();
                // Same one-resend rule as addContact: a second 401 reaches provideData with a null
                // body.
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
                            updateContact(contact, markDeleted, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Also reached for any non-2xx status other than a first 401, where the body
                    // is null.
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
