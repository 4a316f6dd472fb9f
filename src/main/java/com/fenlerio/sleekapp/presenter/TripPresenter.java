/*
 * Adds, updates and deletes trips through Retrofit, building each JSON body from a Trip and
 * signing the request with a fresh timestamp and a hash key from the app's stored login response,
 * then reporting to a PassView. Add and update share buildTripJson, which turns destination
 * country names into ISO codes through a map built from the view's activity; delete sends only the
 * reference number. setView must come first, since body building, getApp and every callback use
 * the view. Each operation logs in and resends once after a first 401, passes other statuses to
 * provideData and reports transport failures through webserviceFailure.
 */
package com.fenlerio.sleekapp.presenter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.Country;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.PassView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripPresenter {

    /**
     * Package-private and null until setView; supplies the activity for getApp, login and the
     * country map, and receives the loading, data and failure calls.
     */
    PassView view;

    TripPresenter() {

    }

    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void setView(PassView view) {
        this.view = view;
    }

    /**
     * buildTripJson sits outside the try because it catches its own JSONException; only the wrap
     * under the Trip key can fail here, and then the object without that key is still serialized.
     */
    private String buildAddJson(Trip trip) {
        JSONObject primaryJsonObject = new JSONObject();

        JSONObject jsonObject = buildTripJson(trip);

        try {
            primaryJsonObject.put("Trip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * Same as the add body plus ReferenceNumber inside the Trip object, not at the top level.
     */
    private String buildUpdateJson(Trip trip) {
        JSONObject primaryJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = buildTripJson(trip);
            jsonObject.put("ReferenceNumber", trip.getReferenceNumber());
            primaryJsonObject.put("Trip", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * Delete sends no trip fields and no Trip wrapper: only ReferenceNumber at the top level.
     */
    private String buildDeleteJson(Trip trip) {
        JSONObject primaryJsonObject = new JSONObject();
        try {
            primaryJsonObject.put("ReferenceNumber", trip.getReferenceNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return primaryJsonObject.toString();
    }

    /**
     * DepartureDate and ReturnDate are sent exactly as the Trip getters return them, with no
     * formatting here.
     */
    private JSONObject buildTripJson(Trip trip) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Name", trip.getName());
            jsonObject.put("DepartureDate", trip.getDepartureDate());
            jsonObject.put("ReturnDate", trip.getReturnDate());
            JSONArray jsonArray = new JSONArray();

            // The name-to-country map is rebuilt from the view's activity on every call, so
            // setView must have run.
            LinkedHashMap<String, Country> countryNamesCodeMap = Country.mapCountryWithName(view.getCurrentActivity());
            // Each destination name must be a key of the map: get returns null for any other name,
            // and getIso then throws a NullPointerException that the JSONException catch does not
            // stop. Order is kept, so destinations France then Japan give a two-entry array with
            // their ISO codes in that order.
            for (String countryName : trip.getDestinationCountries()) {
                jsonArray.put(countryNamesCodeMap.get(countryName).getIso());
            }
            jsonObject.put("CountryList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Posts a new trip. On a first 401 it logs in again and resends the same trip once.
     */
    public void addTrip(final Trip trip) {
        addTrip(trip, false);
    }

    /**
     * isRetry tells the first attempt from the one resend; each attempt rebuilds timestamp, hash
     * key and body from the app's current state.
     */
    private void addTrip(final Trip trip, final boolean isRetry) {
        view.showLoadingView();

        final UNWifiApp app = getApp();
        SleekApiService service = app.getRetroFitClient().create(SleekApiService.class);
        String timeStamp = DateUtils.getTimeStamp();
        // Requires a stored login response, since its getters are called unchecked.
        LoginResponse loginResponse = app.getLoginResponse();
        String privateHashKey = "";
        try {
            // The same timeStamp is signed here and passed to the call, so the two match within
            // one attempt.
            privateHashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        String jsonOutput = buildAddJson(trip);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.addTrip(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
                // A second 401 skips this branch and reaches provideData with a null body, which
                // caps logins at one per add.
                if (status == 401 && !isRetry) {
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            // Hidden before the resend because addTrip shows the loading view
                            // again on entry.
                            view.hideLoadingView();
                            addTrip(trip, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // All statuses other than a first 401 reach the view. For non-2xx replies
                    // Retrofit gives a null body.
                    view.provideData(response.body());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Transport failures are reported without a retry.
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    /**
     * Same flow as addTrip, with the update body. The single retry resends the same trip.
     */
    public void updateTrip(final Trip trip) {
        updateTrip(trip, false);
    }

    /**
     * Same steps as the private addTrip with buildUpdateJson and service.updateTrip.
     */
    private void updateTrip(final Trip trip, final boolean isRetry) {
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

        String jsonOutput = buildUpdateJson(trip);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.updateTrip(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
                // Same single-resend guard: a 401 on the resend goes to the else branch.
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
                            updateTrip(trip, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Non-2xx replies other than a first 401 reach the view with a null body.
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

    /**
     * Sends only the trip's reference number to the delete endpoint; a first 401 leads to one
     * login and a resend of the same trip.
     */
    public void deleteTrip(final Trip trip) {
        deleteTrip(trip, false);
    }

    /**
     * Same sequence as addTrip with the delete body and service.deleteTrip; isRetry again limits
     * it to one resend.
     */
    private void deleteTrip(final Trip trip, final boolean isRetry) {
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

        String jsonOutput = buildDeleteJson(trip);
        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonOutput);

        Call<BaseResponse> call = service.deleteTrip(timeStamp, "YOUR_APP_ID", privateHashKey, loginResponse.getTokenId(), jsonRequestBody);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                int status = response.code();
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
                            // The resend reads the reference number again from the same Trip
                            // object.
                            deleteTrip(trip, true);
                        }
                    });
                } else {
                    view.hideLoadingView();
                    // Every status except a first 401 lands here, with a null body for non-2xx
                    // codes.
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
