/*
 * Runs the widget's refresh sequence: each start command loads the user's WiFi pass subscriptions,
 * then locates the device and fetches nearby hotspots, announcing every stage through
 * package-scoped broadcasts that carry the widget id. loadWifiDetails checks connectivity and
 * login, signs the subscription request and reloads once after a re-login on a 401. A successful
 * reply goes to handleSubscriptions and then startLocationUpdates. The first non-null location
 * stops updates and triggers fetchNearbyHotspots, whose result refills the static nearbyHotspots
 * list before SHOW_HOTSPOT_LIST is sent.
 */
package com.fenlerio.sleekapp.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.model.NearByTypeAdapter;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.location.LocationUpdateListener;
import com.fenlerio.sleekapp.utils.location.LocationUpdater;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHotspotService extends Service {

    /**
     * nearbyHotspots is never reassigned in this class, only cleared and refilled, so code holding
     * this list object sees each new result; fetchedHotspots is replaced by each response body.
     */
    public static List<NearByHotspot> nearbyHotspots = new ArrayList<>();
    public static List<NearByHotspot> fetchedHotspots = new ArrayList<>();

    private LocationUpdater locationUpdater;
    /**
     * Starts at 0 and keeps the last id received, so a start command without the extra reuses the
     * previous widget id in every broadcast.
     */
    private int appWidgetId = 0;

    /**
     * Only the currency goes into the request body; if put throws, the trace is printed and the
     * object is returned without that key.
     */
    private JSONObject buildUserJson(User user) {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("Currency", user.getCurrency());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * The loading broadcast goes out before any location work. The old updater is stopped before
     * the field is replaced, because the listener callbacks reach the updater only through this
     * field.
     */
    private void startLocationUpdates() {

        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_LOADING_HOTSPOT_LIST");
        if (locationUpdater != null) {
            locationUpdater.stopUpdates();
        }
        locationUpdater = new LocationUpdater(this, new LocationUpdateListener() {

            @Override
            public void canReceiveLocationUpdates() {
                locationUpdater.stopUpdates();
            }

            @Override
            public void cannotReceiveLocationUpdates() {
                locationUpdater.stopUpdates();
                sendBroadcastAction("com.fenlerio.sleekapp.SHOW_RETRY_HOTSPOT_LIST");
            }

            @Override
            public void gpsNotEnabled() {
                locationUpdater.stopUpdates();
                sendBroadcastAction("com.fenlerio.sleekapp.SHOW_ENABLE_GPS");
            }

            @Override
            public void updateLocation(Location newLocation) {

                // A null fix leaves updates running and waits for the next one; the first real fix
                // stops them, so each run of location updates leads to one hotspot request.
                if (newLocation != null) {
                    locationUpdater.stopUpdates();
                    fetchNearbyHotspots(newLocation);
                }
            }
        });
        locationUpdater.startUpdates();
    }

    private void fetchNearbyHotspots(Location location) {

        // A new Retrofit client is built for each request, so its Gson converter carries a
        // NearByTypeAdapter bound to this service.
        SleekApiService nearByApi = getRetroFitClient(UpdateHotspotService.this).create(SleekApiService.class);
        Call<List<NearByHotspot>> nearByHotspotApi = nearByApi.getNearByHotspot(location.getLatitude(), location.getLongitude(), getString(R.string.ipass_location_api_key), 0.6, 100);
        nearByHotspotApi.enqueue(new Callback<List<NearByHotspot>>() {
            @Override
            public void onFailure(Call<List<NearByHotspot>> call, Throwable t) {
                sendBroadcastAction("com.fenlerio.sleekapp.SHOW_RETRY_HOTSPOT_LIST");
            }

            @Override
            public void onResponse(Call<List<NearByHotspot>> call, Response<List<NearByHotspot>> response) {

                // Both lists are emptied before the body is read. Retrofit gives a null body for
                // an unsuccessful HTTP status, which ends in the retry broadcast below, while an
                // empty list ends in SHOW_HOTSPOT_NOT_AVAILABLE.
                if (nearbyHotspots != null) {
                    nearbyHotspots.clear();
                }

                if (fetchedHotspots != null) {
                    fetchedHotspots.clear();
                }

                fetchedHotspots = response.body();

                if (fetchedHotspots != null) {

                    if (!fetchedHotspots.isEmpty()) {

                        // Copying into nearbyHotspots rather than assigning keeps the same list
                        // object behind the static field.
                        nearbyHotspots.addAll(fetchedHotspots);
                        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_HOTSPOT_LIST");
                    } else {
                        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_HOTSPOT_NOT_AVAILABLE");
                    }
                } else {
                    sendBroadcastAction("com.fenlerio.sleekapp.SHOW_RETRY_HOTSPOT_LIST");
                }
            }
        });
    }

    /**
     * For each group with at least one non-deactivated subscription, one SHOW_WIFI_PASS_VIEW
     * broadcast is sent per such subscription and the subscription flag is saved true. A group
     * with none, or an empty response, sends the hotspot-only view and saves false. With several
     * groups, the flag ends as written by the last group processed.
     */
    private void handleSubscriptions(GetWiFiSubscriptionsResponse getWiFiSubscriptionsResponse) {

        if (getWiFiSubscriptionsResponse.getSubscriptionsInfo().size() != 0) {

            //saving subscription info in app preference
            AppPreferences.setSubscriptionInfo(UpdateHotspotService.this, getWiFiSubscriptionsResponse.getSubscriptionsInfo(),
                    getWiFiSubscriptionsResponse.getCurrency());

            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo SubscriptionInfo : getWiFiSubscriptionsResponse.getSubscriptionsInfo()) {

                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptions = SubscriptionInfo.getSubscriptions();

                if (subscriptions.size() != 0) {

                    int activeSubscriptions = 0;
                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptions) {
                        // Any status other than DEACTIVATED counts as active, including passes
                        // that have not started yet.
                        if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {

                            boolean startInFuture = false;

                            String productName = subscription.getProductName();
                            String startDate_OnCard = DateUtils.convertDateFormat(subscription.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd/MM/yy");
                            int daysAvailable = subscription.getDurationInDays();
                            // A negative day count is clamped to zero, so -3 becomes 0.
                            int daysRemaining = DateUtils.getCountOfDays(subscription.getDateFrom(), subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");
                            if(daysRemaining<0){
                                daysRemaining =0;
                            }
                            String endDate_OnCard = DateUtils.convertDateFormat(subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss",
                                    "dd/MM/yy");

                            // Both dates are formatted as dd/MM/yy and parsed back, which drops
                            // the time of day. A pass starting later today is therefore not
                            // counted as future; only a start on a later calendar day is.
                            String currentDate = DateUtils.getCurrentDate("dd/MM/yy");
                            Date startDate = DateUtils.convertStringToDate(startDate_OnCard, "dd/MM/yy");
                            Date currentDate_ = DateUtils.convertStringToDate(currentDate, "dd/MM/yy");
                            // Any exception from the comparison, such as one caused by a null
                            // date, counts as not in the future.
                            try {
                                startInFuture = startDate.after(currentDate_);
                            } catch (Exception e) {
                                startInFuture = false;
                            }

                            // A pass that has not started shows its full duration as remaining:
                            // with getDurationInDays returning 30, daysRemaining becomes 30
                            // whatever the date count gave.
                            if(startInFuture){
                                daysRemaining = daysAvailable;
                            }

                            AppPreferences.saveSubscription(UpdateHotspotService.this, true);

                            // Unlike sendBroadcastAction, this intent also carries the pass name,
                            // card dates and both day counts.
                            Intent intent = new Intent();
                            intent.setAction("com.fenlerio.sleekapp.SHOW_WIFI_PASS_VIEW");
                            intent.setPackage(getPackageName());
                            intent.putExtra("com.fenlerio.sleekapp.SHOW_WIFI_PASS_VIEW", true);
                            intent.putExtra("WIFI_PASS_NAME", productName);
                            intent.putExtra("START_DATE", startDate_OnCard);
                            intent.putExtra("END_DATE", endDate_OnCard);
                            intent.putExtra("WIFI_PASS_DAYS_AVAILABLE", daysAvailable);
                            intent.putExtra("WIFI_PASS_DAYS_REMAINING", daysRemaining);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            sendBroadcast(intent);
                            // The flag stays set once any subscription in the group is active,
                            // and decides whether the hotspot-only view is
                            // also sent.
                            activeSubscriptions = 1;
                        }
                    }

                    if (activeSubscriptions == 0) {
                        showHotspotListOnly();
                    }
                } else {
                    showHotspotListOnly();
                }
            }
        } else {
            showHotspotListOnly();
        }
    }

    /**
     * The action string is used both as the intent action and as a boolean extra. The widget id is
     * added so the receiver can update the right widget. The package makes the broadcast reach the
     * widget provider declared in the manifest (implicit ones don't, from Android 8.0).
     */
    private void sendBroadcastAction(String action) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(action);
        sendIntent.setPackage(getPackageName());
        sendIntent.putExtra(action, true);
        sendIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(sendIntent);
    }

    private UNWifiApp getWifiApp() {
        return (UNWifiApp) getApplication();
    }

    private void loadWifiDetails() {
        loadWifiDetails(false);
    }

    /**
     * isRetry is false on the first attempt and true only for the single reload after a successful
     * re-login, which limits the 401 handling to one login per start.
     */
    private void loadWifiDetails(final boolean isRetry) {

        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_LOADING");

        // Without a connection, two broadcasts go out and nothing else runs: no subscription
        // request and no location updates.
        if (NetworkUtils.isConnected(UpdateHotspotService.this)) {

            if (AppPreferences.checkIfUserLoggedIn(this)) {

                final UNWifiApp application = getWifiApp();

                SleekApiService apiService = application.getRetroFitClient().create(SleekApiService.class);

                // The request is signed with a hash of the server identifier, token id, timestamp
                // and user hash key. If hashing throws, the trace is printed and the request still
                // goes out with hashKey unchanged.
                final LoginResponse loginResponse = application.getLoginResponse();
                String timestamp = DateUtils.getTimeStamp();
                String hashKey = "";
                try {
                    hashKey = application.getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(),
                            timestamp, loginResponse.getUserHashKey());

                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }

                org.json.JSONObject jObject = buildUserJson(application.getRegisteredUser());
                MediaType mediaType = MediaType.parse("application/json");
                RequestBody user = RequestBody.create(mediaType, jObject.toString());

                Call<GetWiFiSubscriptionsResponse> call = apiService.getWiFiSubscriptionsAndVouchers(timestamp, "YOUR_WIFI_SERVICE_KEY", hashKey, loginResponse.getTokenId(), user);

                call.enqueue(new Callback<GetWiFiSubscriptionsResponse>() {

                    @Override
                    public void onResponse(Call<GetWiFiSubscriptionsResponse> call, Response<GetWiFiSubscriptionsResponse> response) {

                        int statusCode = response.code();
                        // After a first 401 and a successful re-login the whole load restarts once,
                        // including the loading broadcast. A failed login sends nothing further.
                        if (statusCode == 401 && !isRetry) { //unauthorized
                            application.loginWithIdentifier(UpdateHotspotService.this, new UNWifiApp.LoginCallback() {
                                @Override
                                public void loginSuccess() {
                                    //make the call again, once
                                    loadWifiDetails(true);
                                }

                                @Override
                                public void loginFail() {
                                }
                            });
                        } else {
                            // A second 401 on the retry lands here. Retrofit gives a null body for
                            // non-2xx codes, so it ends in SHOW_RETRY_WIFI_DETAILS, as does a body
                            // whose response code is not 0.
                            GetWiFiSubscriptionsResponse getWiFiSubscriptionsResponse = response.body();

                            if (getWiFiSubscriptionsResponse != null && getWiFiSubscriptionsResponse.getResponseCode() == 0) {

                                // Pass views are broadcast before the hotspot lookup begins, and
                                // the lookup runs only after a successful subscription reply.
                                handleSubscriptions(getWiFiSubscriptionsResponse);
                                startLocationUpdates();

                            } else {
                                sendBroadcastAction("com.fenlerio.sleekapp.SHOW_RETRY_WIFI_DETAILS");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetWiFiSubscriptionsResponse> call, Throwable t) {
                        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_RETRY_WIFI_DETAILS");
                    }
                });
            } else {
                // Users who are not logged in get only the hotspot list: no subscription call is
                // made and the saved subscription flag is left as it was.
                sendBroadcastAction("com.fenlerio.sleekapp.SHOW_HOTSPOT_LIST_ONLY");
                startLocationUpdates();
            }
        } else {
            sendBroadcastAction("com.fenlerio.sleekapp.SHOW_INTERNET_NOT_AVAILABLE");
            sendBroadcastAction("com.fenlerio.sleekapp.SHOW_INTERNET_NOT_AVAILABLE_ON_HOTSPOT_LIST");
        }
    }

    /**
     * Shows the list without a pass card and saves the subscription flag as false; a later active
     * pass in handleSubscriptions sets it back to true.
     */
    private void showHotspotListOnly() {

        sendBroadcastAction("com.fenlerio.sleekapp.SHOW_HOTSPOT_LIST_ONLY");

        AppPreferences.saveSubscription(UpdateHotspotService.this, false);
    }


    /**
     * Uses the hotspots base URL and the OkHttp client returned by getRequestHeader, with Gson
     * reading each NearByHotspot through a NearByTypeAdapter built from the given context.
     */
    public Retrofit getRetroFitClient(Context context) {

        Gson gson = new GsonBuilder().registerTypeAdapter(NearByHotspot.class, new NearByTypeAdapter(context)).create();

        return new Retrofit.Builder()
                .baseUrl(UNWifiApp.getHotspotsUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getWifiApp().getRequestHeader())
                .build();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent starts no load; the widget id is replaced only when the extra is present.
        if (intent != null) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            loadWifiDetails();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
