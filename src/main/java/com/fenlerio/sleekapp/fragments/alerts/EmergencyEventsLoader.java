/*
 * Fetches the user's emergency events from the backend with Retrofit and passes the result to a
 * DataView. setView must be called first, since every fetch reads the view for the loading
 * indicator and for the activity whose application object supplies the login data, signing helper
 * and HTTP client. Each fetch builds its own Gson with EmergencyEventsTypeAdapter and sends the
 * filter as a JSON body. It retries once after a fresh login on a 401, and sorts the returned list
 * by creation date as the filter asks before handing it to the view.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.EmergencyEventsResponse;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.DataView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class EmergencyEventsLoader {

    /**
     * Receives loading state, failures and data; it is null until setView runs.
     */
    private DataView<EmergencyEventsResponse> view;

    EmergencyEventsLoader() {
    }

    /**
     * Public entry point; it always starts as a first attempt, so a 401 may trigger one re-login.
     */
    void fetchEmergencyEvents(final Filter filter) {
        fetchEmergencyEvents(filter, false);
    }

    private void fetchEmergencyEvents(final Filter filter, final boolean isRetry) {
        view.showLoadingView();

        final UNWifiApp app = getApp();

        // A fresh Gson per call registers the custom adapter with the current activity, which the
        // adapter uses for country names, colors and strings.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(EmergencyEvents.class, new EmergencyEventsTypeAdapter(view.getCurrentActivity()))
                .create();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UNWifiApp.getBackendUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(app.getRequestHeader())
                .build();

        SleekApiService service = retrofit.create(SleekApiService.class);

        // The same timestamp goes into the private hash and into the request call.
        String timestamp = DateUtils.getTimeStamp();

        LoginResponse loginResponse = app.getLoginResponse();

        String hmcp = "";
        // If hashing throws, the exception is printed and the request is still sent with hmcp at
        // its initial value.
        try {
            hmcp = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timestamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // The filter is serialized with a plain Gson, not the one carrying the events adapter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(filter, Filter.class));

        service.getEmergencyEvents(timestamp, "YOUR_PUBLIC_HASH_KEY", hmcp, loginResponse.getTokenId(), body).enqueue(new Callback<EmergencyEventsResponse>() {
            @Override
            public void onFailure(Call<EmergencyEventsResponse> call, Throwable t) {
                view.hideLoadingView();
                view.webserviceFailure();
            }

            @Override
            public void onResponse(Call<EmergencyEventsResponse> call, Response<EmergencyEventsResponse> response) {
                // A first 401 triggers a fresh login. On success the same filter is fetched again
                // once, which shows the loading view once more.
                if (response.code() == 401 && !isRetry) {
                    // loginSuccess hides the loading view before the retry shows it again;
                    // loginFail ends in the same failure calls as a network error.
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.webserviceFailure();
                        }

                        @Override
                        public void loginSuccess() {
                            view.hideLoadingView();
                            fetchEmergencyEvents(filter, true);
                        }
                    });
                } else {
                    // A 401 on the retry also lands here, and response.body() is passed to
                    // provideData as is, even when sorting is skipped.
                    final EmergencyEventsResponse eventsResponse = response.body();

                    if (eventsResponse != null && eventsResponse.getResponseCode() == 0) {
                        List<EmergencyEvents> eventsList = eventsResponse.getEmergencyEventsList();


                        // Only a body with responseCode 0 is sorted; "Most recent" puts the newest
                        // first, "Least recent" the oldest first, and any other value keeps the
                        // server order.
                        if (filter.getSortByDate().equals("Most recent")) {
                            Collections.sort(eventsList, new Comparator<EmergencyEvents>() {
                                public int compare(EmergencyEvents emergencyEvents1, EmergencyEvents emergencyEvents2) {
                                    // Swapping the arguments gives descending order, so the newest
                                    // creationDate comes first. Events without a date go last.
                                    if (emergencyEvents1.getCreationDate() == null || emergencyEvents2.getCreationDate() == null) {
                                        return (emergencyEvents1.getCreationDate() == null ? 1 : 0) - (emergencyEvents2.getCreationDate() == null ? 1 : 0);
                                    }
                                    return emergencyEvents2.getCreationDate().compareTo(emergencyEvents1.getCreationDate());
                                }
                            });
                        } else if (filter.getSortByDate().equals("Least recent")) {
                            Collections.sort(eventsList, new Comparator<EmergencyEvents>() {
                                public int compare(EmergencyEvents emergencyEvents1, EmergencyEvents emergencyEvents2) {
                                    // Nulls go last here too: with only the second date null, 0 -
                                    // 1 gives -1, so the dated event comes first; two nulls
                                    // compare equal.
                                    if (emergencyEvents1.getCreationDate() == null || emergencyEvents2.getCreationDate() == null) {
                                        return (emergencyEvents1.getCreationDate() == null ? 1 : 0) - (emergencyEvents2.getCreationDate() == null ? 1 : 0);
                                    }
                                    return emergencyEvents1.getCreationDate().compareTo(emergencyEvents2.getCreationDate());
                                }
                            });
                        }
                    }

                    view.hideLoadingView();
                    view.provideData(response.body());
                }
            }
        });
    }

    /**
     * The application object comes from the view's current activity, so this also needs setView
     * first.
     */
    public UNWifiApp getApp() {
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    public void setView(DataView<EmergencyEventsResponse> view) {
        this.view = view;
    }

}
