/*
 * Loads incident alerts from the backend for a view and sorts them before handing them over. Each
 * fetch shows the view's loading state and builds a Retrofit service whose Gson decodes alerts
 * through IncidentAlertAdapter. It then signs the request with a timestamp and hash key and posts
 * the filter as JSON. The signed-in variant signs with the stored login data and, on a first 401,
 * logs in again and repeats itself once; the other variant signs with a public key and does not
 * retry. setView must be called before any fetch, since every step reaches the app and the
 * activity through the view.
 */
package com.fenlerio.sleekapp.fragments.filter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.IncidentAlertView;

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

public class IncidentAlertPresenter {

    /**
     * The only link to the UI and to the app; set through setView and dereferenced by every other
     * method here, including getApp.
     */
    private IncidentAlertView view;

    /**
     * IncidentAlertPresenterFactory creates instances through this constructor.
     */
    IncidentAlertPresenter() {
    }

    /**
     * Must run before any fetch or getApp call, since both use the view straight away.
     */
    public void setView(IncidentAlertView view) {
        this.view = view;
    }

    /**
     * Fetches the signed-in account holder's alerts with the stored token. A first 401 triggers a
     * login with the stored identifier and, on success, one fresh call with the same filter. A 401
     * on that retry is not retried again.
     */
    public void getAccountHolderIncidentAlerts(final Filter filter){
        getAccountHolderIncidentAlerts(filter, false);
    }

    /**
     * isRetry is false on the first call and true only on the call made after a fresh login, which
     * limits the re-login to once per public call.
     */
    private void getAccountHolderIncidentAlerts(final Filter filter, final boolean isRetry){
        view.showLoadingView();
        final UNWifiApp app = getApp();
        // Rebuilt on each call because IncidentAlertAdapter is constructed with the current
        // activity.
        Gson gson = new GsonBuilder().registerTypeAdapter(IncidentAlert.class, new IncidentAlertAdapter(view.getCurrentActivity())).create();

        // The service uses the app's client from getRequestHeader and the backend URL, and decodes
        // responses with the Gson built above.
        SleekApiService sleekApiService = new Retrofit.Builder().baseUrl(UNWifiApp.getBackendUrl()).addConverterFactory(GsonConverterFactory.create(gson))
                .client(app.getRequestHeader()).build().create(SleekApiService.class);

        // The same timestamp is signed into the hash key and sent with the request, so both must
        // come from this one value.
        String timeStamp = DateUtils.getTimeStamp();
        LoginResponse loginResponse = app.getLoginResponse();
        String hashKey = "";
        try{
            // The private key combines the server identifier, the token id, this timestamp and the
            // user's hash key; a NoSuchAlgorithmException or InvalidKeyException is only printed,
            // and the request is still sent.
            hashKey = app.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
        } catch (NoSuchAlgorithmException | InvalidKeyException e){
            e.printStackTrace();
        }

        // The filter is serialised with a plain Gson; the adapter-equipped instance is only needed
        // to decode alerts.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(filter, Filter.class));
        // Unlike getIncidentAlerts, this call also passes the token id of the stored login.
        Call<GetIncidentAlertsResponse> incidentAlerts = sleekApiService.getAccountHolderIncidentAlerts(timeStamp, "APP_KEY_PLACEHOLDER", hashKey, loginResponse.getTokenId(), body);
        incidentAlerts.enqueue(new Callback<GetIncidentAlertsResponse>() {
            @Override
            public void onResponse(Call<GetIncidentAlertsResponse> call, Response<GetIncidentAlertsResponse> response) {
                // Session expired: log in again, then retry the request once
                if(response.code() == 401 && !isRetry){
                    // Login runs against the current activity; its outcome decides whether the
                    // request is repeated or the view is told it failed.
                    app.loginWithIdentifier(view.getCurrentActivity(), new UNWifiApp.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            // Hidden here because the retry calls showLoadingView again, which
                            // keeps show and hide paired.
                            view.hideLoadingView();
                            // Passing true marks the retry, so a second 401 falls to the else
                            // branch and goes to the view like any other response.
                            getAccountHolderIncidentAlerts(filter, true);
                        }

                        @Override
                        public void loginFail() {
                            view.hideLoadingView();
                            view.incidentAlertWebserviceFailed();
                        }
                    });
                } else {
                    // Sorting happens only when a body exists and its response code is 0;
                    // otherwise the body, possibly null, reaches the view unsorted.
                    GetIncidentAlertsResponse body = response.body();
                    if(body != null && body.getResponseCode().intValue() == 0){
                        List<IncidentAlert> incidentAlerts = body.getIncidentAlerts();
                        // "Most recent" sorts newest first: for alerts dated 2 and 5,
                        // compare(2-dated, 5-dated) returns 5.compareTo(2), which is positive, so
                        // the 5-dated alert comes first.
                        if(filter.getSortByDate().equals("Most recent")){
                            Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                @Override
                                public int compare(IncidentAlert o1, IncidentAlert o2) {
                                    return o2.getCreationDate().compareTo(o1.getCreationDate());
                                }
                            });
                        } else if(filter.getSortByDate().equals("Least recent")){
                            // "Least recent" keeps creation dates in ascending order, oldest
                            // first.
                            Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                @Override
                                public int compare(IncidentAlert o1, IncidentAlert o2) {
                                    return o1.getCreationDate().compareTo(o2.getCreationDate());
                                }
                            });
                        }

                        // The severity sort runs after the date sort, and Collections.sort is
                        // stable, so alerts of equal severity keep the date order just set.
                        if(filter.getSortBySeverity() != null) {
                            if (filter.getSortBySeverity().equals("High to Low")) {
                                // Descending: for levels 3 and 1, compare(3, 1) returns 1 - 3 =
                                // -2, so level 3 comes first.
                                Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                    @Override
                                    public int compare(IncidentAlert o1, IncidentAlert o2) {
                                        return o2.getSeverityLevel() - o1.getSeverityLevel();
                                    }
                                });
                            } else if (filter.getSortBySeverity().equals("Low to High")) {
                                // Ascending: for levels 3 and 1, compare(3, 1) returns 3 - 1 = 2,
                                // so level 1 comes first.
                                Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                    @Override
                                    public int compare(IncidentAlert o1, IncidentAlert o2) {
                                        return o1.getSeverityLevel() - o2.getSeverityLevel();
                                    }
                                });
                            }
                        }
                    }
                    // Reached for every response except a first 401, including a 401 on the retry.
                    view.hideLoadingView();
                    view.provideIncidentAlerts(response.body());
                }
            }

            @Override
            public void onFailure(Call<GetIncidentAlertsResponse> call, Throwable t) {
                // Network or conversion failures end the loading state and report failure; no
                // retry is attempted here.
                view.hideLoadingView();
                view.incidentAlertWebserviceFailed();
            }
        });
    }

    /**
     * Relies on the activity's application context being a UNWifiApp; the cast throws
     * ClassCastException otherwise.
     */
    public UNWifiApp getApp(){
        return (UNWifiApp) view.getCurrentActivity().getApplicationContext();
    }

    /**
     * Public variant: signs with a key derived from the timestamp alone and sends no token. It has
     * no 401 handling, so every response goes straight to sorting and the view.
     */
    public void getIncidentAlerts(final Filter filter){
        view.showLoadingView();
        final UNWifiApp app = getApp();
        Gson gson = new GsonBuilder().registerTypeAdapter(IncidentAlert.class, new IncidentAlertAdapter(view.getCurrentActivity())).create();

        SleekApiService sleekApiService = new Retrofit.Builder().baseUrl(UNWifiApp.getBackendUrl()).addConverterFactory(GsonConverterFactory.create(gson))
                .client(app.getRequestHeader()).build().create(SleekApiService.class);

        String timeStamp = DateUtils.getTimeStamp();
        String hashKey = "";
        try{
            // Exceptions from key derivation are only printed, as in the signed-in fetch, and the
            // request is still sent.
            hashKey = app.getPublicHashKey(timeStamp);
        } catch (NoSuchAlgorithmException | InvalidKeyException e){
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(filter, Filter.class));
        Call<GetIncidentAlertsResponse> incidentAlerts = sleekApiService.getIncidentAlerts(timeStamp, "APP_KEY_PLACEHOLDER", hashKey, body);
        incidentAlerts.enqueue(new Callback<GetIncidentAlertsResponse>() {
            @Override
            public void onResponse(Call<GetIncidentAlertsResponse> call, Response<GetIncidentAlertsResponse> response) {
                GetIncidentAlertsResponse body = response.body();
                // Same sorting rules as the signed-in fetch: date order first, then a stable
                // severity sort on top, both only for a body with response code 0.
                if(body != null && body.getResponseCode().intValue() == 0){
                    List<IncidentAlert> incidentAlerts = body.getIncidentAlerts();
                    if(filter.getSortByDate().equals("Most recent")){
                        Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                            @Override
                            public int compare(IncidentAlert o1, IncidentAlert o2) {
                                return o2.getCreationDate().compareTo(o1.getCreationDate());
                            }
                        });
                    } else if(filter.getSortByDate().equals("Least recent")){
                        Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                            @Override
                            public int compare(IncidentAlert o1, IncidentAlert o2) {
                                return o1.getCreationDate().compareTo(o2.getCreationDate());
                            }
                        });
                    }

                    if(filter.getSortBySeverity() != null) {
                        if (filter.getSortBySeverity().equals("High to Low")) {
                            Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                @Override
                                public int compare(IncidentAlert o1, IncidentAlert o2) {
                                    return o2.getSeverityLevel() - o1.getSeverityLevel();
                                }
                            });
                        } else if (filter.getSortBySeverity().equals("Low to High")) {
                            Collections.sort(incidentAlerts, new Comparator<IncidentAlert>() {
                                @Override
                                public int compare(IncidentAlert o1, IncidentAlert o2) {
                                    return o1.getSeverityLevel() - o2.getSeverityLevel();
                                }
                            });
                        }
                    }
                }
                // The view receives the body even when it is null or carries a non-zero code.
                view.hideLoadingView();
                view.provideIncidentAlerts(response.body());
            }

            @Override
            public void onFailure(Call<GetIncidentAlertsResponse> call, Throwable t) {
                view.hideLoadingView();
                view.incidentAlertWebserviceFailed();
            }
        });
    }
}
