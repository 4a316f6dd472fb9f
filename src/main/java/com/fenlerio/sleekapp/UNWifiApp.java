/*
 * Application class that holds process-wide state and shared helpers for the app's screens,
 * services and receivers. onCreate sets the static instance that getInstance returns, restores
 * buffered locations from AppPreferences and builds the Dagger component. Backend calls all go
 * through getRetroFitClient and the OkHttp client from getRequestHeader. Each request is signed
 * with an HMAC-SHA1 digest: getPublicHashKey for the login call and getPrivateHashKey for per-user
 * calls. sendLocationData and sendHotspotInformation share one pattern: sign, post, and on a first
 * 401 call loginWithIdentifier to refresh the stored token and resend once. The rest covers
 * toasts, loaders, notifications, country and currency tables, widget refresh, a five-minute
 * location alarm and update-check dialogs.
 */
package com.fenlerio.sleekapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.di.AppComponent;
import com.fenlerio.sleekapp.di.DaggerAppComponent;
import com.fenlerio.sleekapp.model.AccountHolderHotspot;
import com.fenlerio.sleekapp.model.AccountHolderHotspotRequest;
import com.fenlerio.sleekapp.model.AddAccountHolderHotspotResponse;
import com.fenlerio.sleekapp.model.CountryMenu;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.Location;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.LoginWithIdentifierResponse;
import com.fenlerio.sleekapp.model.RegistrationResponse;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.receiver.FiveMinutesAlarmReceiver;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DeviceInfo;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.HmacUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.fenlerio.sleekapp.widget.NearByHotspotWidgetProvider;

import retrofit2.Callback;
import retrofit2.Response;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other components reach this object through getInstance, which returns null until the system has
 * run onCreate for this application.
 */
public class UNWifiApp extends MultiDexApplication {

    /**
     * Holds the most recent toast so canShowToast can tell whether it is still on screen.
     */
    private Toast toast;
    /**
     * Assigned at the start of onCreate and never cleared, so it stays valid for the life of the
     * process once set.
     */
    private static UNWifiApp instance;
    /**
     * In-memory fallback for the login data; getLoginResponse only returns it when preferences
     * report no logged-in user.
     */
    private LoginResponse loginResponse;
    /**
     * Public, but getRegisteredUser ignores it whenever stay-logged-in is enabled and reads
     * preferences instead.
     */
    public User registeredUser;
    /**
     * Only one dialog is tracked, so a second showLoader call overwrites the reference and
     * hideLoader then dismisses only the newest dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Buffer of locations waiting to be uploaded: seeded from preferences in onCreate, read by
     * prepareRequestDataForLocation, and cleared and persisted after a successful upload.
     */
    public ArrayList<Location> locationList = new ArrayList<>();
    /**
     * File names passed to AppUtils.createFileInSDCard for the location call log, the raw
     * request/response log and the hotspot log.
     */
    public static String locationLogFileName = "location_logs_app.txt";
    public static String locationDataFileName = "location_data_app.txt";
    public static String hotspotLogFileName = "hotspot_logs_app.txt";
    private AppComponent component;
    /**
     * Both timeouts are in seconds and are applied in getRequestHeader to every client this class
     * builds.
     */
    private final int connectTimeoutSeconds = 60;
    private final int readTimeoutSeconds = 60;



    //this will create a private hash key by using user's token id and other info
    public String getPrivateHashKey(String identifierForServer, String signInTokenId, String timeStamp, String userHashKey) throws InvalidKeyException, NoSuchAlgorithmException {
        String privateHashKey = "";
        // Field order is fixed: identifier, token, timestamp, API key, user hash key, secret key.
        // Any reordering or a changed timestamp produces a different digest.
        String stringToHash = identifierForServer + signInTokenId + timeStamp + "YOUR_API_KEY" + userHashKey + "YOUR_SECRET_KEY";
        // The whole string is lowercased, including the key parts, so case differences in the
        // inputs do not change the result.
        stringToHash = stringToHash.toLowerCase();
        // HMAC-SHA1 runs twice, with userHashKey as the second argument both times; the first
        // digest becomes the input of the second call.
        privateHashKey = HmacUtils.hmacSha1(HmacUtils.hmacSha1(stringToHash, userHashKey), userHashKey);
        return privateHashKey;
    }

    //create public hash key using the time stamp
    public String getPublicHashKey(String timeStamp) throws InvalidKeyException, NoSuchAlgorithmException {
        String privateHashKey = "";
        // Uses no user data, only the timestamp and fixed keys, so it can sign a request before
        // any user token exists. loginWithIdentifier relies on this.
        String stringToHash = timeStamp + "YOUR_API_KEY" + "YOUR_SECRET_KEY";
        stringToHash = stringToHash.toLowerCase();
        // Same double HMAC as getPrivateHashKey, but the secret key is the second argument of both
        // calls.
        privateHashKey = HmacUtils.hmacSha1(HmacUtils.hmacSha1(stringToHash, "YOUR_SECRET_KEY"), "YOUR_SECRET_KEY");
        return privateHashKey;
    }

    //token json object of the logged in user
    public JSONObject getRequestToken(LoginResponse loginResponse) {
        // Returns an object of the form {"token": <tokenId>}. On a JSONException the object comes
        // back empty.
        JSONObject tokenJsonObject = new JSONObject();
        try {
            tokenJsonObject.put("token", loginResponse.getTokenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenJsonObject;
    }

    /**
     * Returns true only when the system reports an active network and that network reports being
     * connected. With no active network it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showLoadingAnimation(ImageView loadingImageView) {
        // Turns the view half a turn about its own centre every 1000 ms and restarts from 0
        // degrees forever. The caller must clear the animation to stop it.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        loadingImageView.setAnimation(rotateAnimation);
    }

    /** Base URL of the backend: the Java system property sleek.backend.url, else the production address. */
    public static String getBackendUrl() {
        // The property is read on every call, so a value set at runtime affects only clients built
        // after it is set.
        return System.getProperty("sleek.backend.url", "https://www.mobileapi.example/MobileApiv2.2/");
    }

    /** Base URL of the hotspot look-up service: the Java system property sleek.hotspots.url, else api.wifilookup.com. */
    public static String getHotspotsUrl() {
        // Like getBackendUrl, this reads the system property on each call and falls back to the
        // built-in address when it is absent.
        return System.getProperty("sleek.hotspots.url", "https://api.wifilookup.com/");
    }

    /**
     * Builds a new Retrofit instance and a new OkHttp client on every call; nothing is cached or
     * shared between requests. The Gson converter maps JSON responses onto the model classes.
     */
    public retrofit2.Retrofit getRetroFitClient() {
        /* Building request header using okhttp3 client
         * */
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                .baseUrl(getBackendUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client(getRequestHeader());
        retrofit2.Retrofit retrofit = builder.build();
        return retrofit;
    }

    public OkHttpClient getRequestHeader() {
        // Both timeouts are 60 seconds, taken from the fields above.
        OkHttpClient.Builder client = new OkHttpClient.Builder().readTimeout(readTimeoutSeconds, TimeUnit.SECONDS).connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
        // flavour "productionFlavour" and build type "release" of this build
        if ("productionFlavour".equalsIgnoreCase("productionFlavour")) {
            client.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build()));
        }
        // && binds tighter than ||. The first comparison is false, and the second pair is false
        // because "release" never equals "debug", so the body-logging interceptor is never added.
        if ("productionFlavour".equalsIgnoreCase("stagingFlavour") ||
                "productionFlavour".equalsIgnoreCase("productionFlavour") && "release".equalsIgnoreCase("debug")) {
            okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            client.addInterceptor(httpLoggingInterceptor);
        }

        return client.build();
    }

    /**
     * Returns null if called before onCreate has assigned the instance.
     */
    public static UNWifiApp getInstance() {
        return instance;
    }

    /**
     * One entry, keyed by the ISO code "NGN". Its value is the single character built from code
     * point 0x20A6. LinkedHashMap keeps insertion order for menus built from the map.
     */
    public LinkedHashMap<String, String> getCurrencySymbols() {
        LinkedHashMap<String, String> currencyValuesList = new LinkedHashMap<>();
        currencyValuesList.put("NGN", new String(Character.toChars(0x20A6)));
        return currencyValuesList;
    }

    public LinkedHashMap<String, String> getCurrencyNames() {
        LinkedHashMap<String, String> currencyValuesList = new LinkedHashMap<>();
        // The value joins the code, a space and the same symbol character used in
        // getCurrencySymbols.
        currencyValuesList.put("NGN", "NGN" + " " + new String(Character.toChars(0x20A6)));
        return currencyValuesList;
    }

    public LinkedHashMap<Integer, String> getReverseTitleData() {
        // Keys are numeric title ids, and the map iterates in insertion order, not key order:
        // Mr(1), Mrs(3), Miss(2), Ms(4).
        LinkedHashMap<Integer, String> titleList = new LinkedHashMap<>();
        titleList.put(1, "Mr");
        titleList.put(3, "Mrs");
        titleList.put(2, "Miss");
        titleList.put(4, "Ms");

        return titleList;
    }


    /**
     * Reads Settings.Secure.ANDROID_ID. The value is sent as DeviceIdentifier on login and as
     * uniqueDeviceId in hotspot reports.
     */
    @SuppressLint("HardwareIds")
    public String getUniqueDeviceId(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. If no view has
     * focus, nothing happens.
     */
    public void hideKeyboard(Context context) {
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public LoginResponse getLoginResponse() {
        // When preferences mark a user as logged in, the persisted copy always wins over the
        // in-memory field.
        if (AppPreferences.checkIfUserLoggedIn(getBaseContext())) {
            return AppPreferences.getLoginResponse(getBaseContext());
        }
        // May be null when nobody is logged in and setLoginResponse was never called.
        // sendLocationData and sendHotspotInformation check for this and send nothing.
        return loginResponse;
    }

    /**
     * Changes memory only. While preferences mark a user as logged in, getLoginResponse ignores
     * this value, so lasting changes go through AppPreferences.saveLoginResponse.
     */
    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public User getRegisteredUser() {
        // Keyed on the stay-logged-in flag, unlike getLoginResponse, which keys on the logged-in
        // flag. The two getters can therefore disagree about the source.
        if (AppPreferences.isStayLoggedInEnabled(getBaseContext())) {
            return AppPreferences.getRegisteredUserInfo(getBaseContext());
        }
        return registeredUser;
    }

    public void setRegisteredUser(User registeredUser) {
        this.registeredUser = registeredUser;
    }

    /**
     * The dialog cannot be dismissed with Back, so every showLoader must be paired with a
     * hideLoader call. The context has to be able to host a dialog window.
     */
    public void showLoader(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no loader was ever shown. The field is not cleared, so later calls dismiss
     * the same dialog again.
     */
    public void hideLoader() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void openGoogleMap(Context context, LatLng userLatLng) {
        // The URL asks Maps for a route from the current location to the given point; for example,
        // latitude 6.5 and longitude 3.4 give daddr=6.5,3.4.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=Current+Location&daddr=" + userLatLng.latitude + "," + userLatLng.longitude));
        // Limits the intent to the Google Maps app, so no chooser appears. If that app is missing,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.google.android.apps.maps");
        context.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code reached later in onCreate can already use getInstance.
        instance = this;
        // Starts crash reporting before the rest of initialisation, so failures later in onCreate
        // are captured.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        /* initialize the connection manager */
        IPassConnectionManager connectionManager = IPassConnectionManager.getInstance(getApplicationContext());
        // Creates the connection manager at startup so it already exists when services use it
        // later.
        connectionManager.getSMCConnManager();
        // Restores locations buffered before the last shutdown, so they are uploaded on the next
        // sendLocationData. A null or empty list leaves the buffer untouched.
        ArrayList<Location> locationListFromPref = AppPreferences.getLocationData(getBaseContext());
        if (locationListFromPref != null && !locationListFromPref.isEmpty()) {
            locationList.addAll(locationListFromPref);
        }
        boolean isAuoMeasureOn = AppPreferences.isAutomaticMeasurementsEnabled(getApplicationContext());
        // With automatic measurements on, the distance unit is recalculated from the locale at
        // every app start, replacing the stored one.
        if (isAuoMeasureOn) {
            storeDistanceMeasurementUnit();
        }
		
	// Built last, so getComponent returns null to anything that runs earlier in onCreate.
	component = DaggerAppComponent.builder().build();
	    
    }

    public void prepareAndShowToast(String msg) {
        // The toast field is replaced here, so canShowToast always checks the newest toast.
        toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);
        TextView textView = null;
        // Looks for the toast's first child as a TextView: first under a LinearLayout root, then
        // under a RelativeLayout root if that cast fails.
        try {
            // try to get a text view if layout is linear layout.
            //noinspection ConstantConditions
            textView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        } catch (ClassCastException ce) {
            // try to get a text view if layout is relative
            //noinspection ConstantConditions
            textView = (TextView) ((RelativeLayout) toast.getView()).getChildAt(0);
        }
        if (textView != null) {

            // The font file name comes from a string resource and is loaded from assets through
            // getTypeface.
            textView.setTypeface(getTypeface(getBaseContext(), getString(R.string.publico_regular_chubb)));
            //noinspection ResourceType
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getBaseContext().getResources().getInteger(R.integer.toast_msg_text_size));

        }
        // Centres the toast on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * While the previous toast is still visible, the new message is dropped, not queued, so rapid
     * repeats show only once.
     */
    public void showToast(String msg) {
        if (canShowToast()) {
            prepareAndShowToast(msg);
        }
    }

    /**
     * Returns true when no toast has been made yet or when the last one's view is no longer shown.
     */
    private boolean canShowToast() {
        if (toast == null) {
            return true;
        } else {

            if (!toast.getView().isShown()) {
                return true;
            }
            return false;
        }
    }

    /**
     * The asset path is the fonts directory resource followed by fontType. Nothing is cached, so
     * each call reads the file again.
     */
    public Typeface getTypeface(Context context, String fontType) {
        /*
         * Lets load custom fonts
         * */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_directory_name) + fontType);
        return typeface;
    }

    /**
     * Checks only the GPS provider; network-based location is ignored. Any exception from the
     * lookup leaves the result false.
     */
    public boolean locationEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsIsEnabled = false;
        try {
            gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsIsEnabled;
}

    /**
     * Parses a JSON array asset whose objects carry name, alpha3 and calling fields. The map is
     * keyed by the alpha3 code. If two entries share a code, the later one replaces the earlier
     * but keeps the first one's position.
     */
    public LinkedHashMap<String, CountryMenu> prepareCountriesModelData(boolean loadPostalCode) {
        LinkedHashMap<String, CountryMenu> countriesList = new LinkedHashMap<>();
        try {
            String jsonData = AppUtils.readStringFromAsset(this, getString(R.string.countries_file_name));
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                CountryMenu countryMenu = new CountryMenu();
                countryMenu.setCountryName(jsonObject.getString("name"));
                countryMenu.setCountryCodeIso3(jsonObject.getString("alpha3"));
                countryMenu.setCountryCallingCode(jsonObject.getString("calling"));
                countriesList.put(countryMenu.getCountryCodeIso3(), countryMenu);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countriesList;
    }


    /**
     * Same parsing as prepareCountriesModelData, but keyed by country name. A repeated name keeps
     * only the last entry, in the first one's position.
     */
    public LinkedHashMap<String, CountryMenu> prepareCountryNameWithISOCodes() {
        LinkedHashMap<String, CountryMenu> countriesList = new LinkedHashMap<>();
        try {
            String jsonData = AppUtils.readStringFromAsset(this, getString(R.string.countries_file_name));
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                CountryMenu countryMenu = new CountryMenu();
                countryMenu.setCountryName(jsonObject.getString("name"));
                countryMenu.setCountryCodeIso3(jsonObject.getString("alpha3"));
                countryMenu.setCountryCallingCode(jsonObject.getString("calling"));
                countriesList.put(countryMenu.getCountryName(), countryMenu);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countriesList;
    }


    /**
     * Matches by fully qualified class name. Since Android 8, getRunningServices lists only the
     * caller's own services, which is enough here because only this app's services are checked.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void enableWidget() {
        // DONT_KILL_APP keeps the process alive while the widget component is enabled.
        getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(), NearByHotspotWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Sends the standard update broadcast with every placed widget id. When no widget is placed,
     * the id array is empty and the provider receives an empty list.
     */
    public void updateWidget() {
        Intent intent = new Intent(this, NearByHotspotWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName componentName = new ComponentName(
                this, NearByHotspotWidgetProvider.class);
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    public void startLocationUpdates(Context context) {
        /* Retrieve a PendingIntent that will perform a broadcast */
        if (AppPreferences.checkIfUserLoggedIn(context)) {
            AlarmManager alarmManager = null;
            PendingIntent alarmPendingIntent = null;
            /* setting with alaram manager*/
            Intent alarmIntent = new Intent(context, FiveMinutesAlarmReceiver.class);
            // Request code 1 and an intent for the same receiver must match stopLocationUpdates
            // exactly, or that cancel call will not find this PendingIntent.
            alarmPendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, 0);
            alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
            /* repeat every five minutes */
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, alarmPendingIntent);

        }
    }


    /**
     * Starts from true and flips to false only if some foreground-importance process lists this
     * package. Other importance levels keep the answer true.
     */
    public boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Rebuilds a PendingIntent equal to the one in startLocationUpdates (same receiver, request
     * code 1) so AlarmManager can match and cancel it. It runs whether or not a user is logged in.
     */
    public void stopLocationUpdates(Context context) {
        /* Retrieve a PendingIntent that will perform a broadcast */
        AlarmManager alarmManager = null;
        PendingIntent alarmPendingIntent = null;
        Intent alarmIntent = new Intent(context, FiveMinutesAlarmReceiver.class);
        alarmPendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, 0);
        alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
        // Any exception from cancel is swallowed, so stopping never fails the caller.
        try {
            alarmManager.cancel(alarmPendingIntent);

        } catch (Exception e) {

        }
    }


    /**
     * The stored flag decides whether getRegisteredUser reads from preferences.
     */
    public void saveStayLogInValue(boolean isStayLogInChecked) {
        AppPreferences.enableStayLoggedIn(getBaseContext(), isStayLogInChecked);
    }


    //generate push notification
    public void generatePush(String title, String description) {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The same channel id is used on every call. Creating a channel that already exists does
        // not create a second one.
        String channelId = getString(R.string.chubb_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = getString(R.string.app_name);
            // Minimum importance shows the notification without sound or a heads-up.
            int importance = NotificationManager.IMPORTANCE_MIN;
            // Create the channel for the notification
            NotificationChannel myChannel =
                    new NotificationChannel(channelId, name, importance);
            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(myChannel);
        }
        Intent navigationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, so tapping the notification
        // returns to it instead of stacking a new copy.
        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, navigationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notification_1).setContentTitle(title).setAutoCancel(true).setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(description)).setContentText(description)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.chubb_pink))
                .setContentIntent(contentIntent);

        // Notification id 0 is fixed, so each new push replaces the previous one instead of adding
        // another.
        notificationManager.notify(0, notification.build());
    }


    /**
     * loginWithIdentifier calls exactly one of these when a response arrives with a non-null
     * context.
     */
    public interface LoginCallback {
        void loginSuccess();

        void loginFail();
    }

    /**
     * Logs in again with the stored identifier and password hash. The request is signed with the
     * public hash, which needs no token, so it works after the token has expired. On success the
     * new token is written back into the stored login data before loginSuccess runs;
     * sendLocationData and sendHotspotInformation rely on this for their retry.
     */
    public void loginWithIdentifier(final Context context, final LoginCallback loginCallback) {
        SleekApiService sleekApiService = getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = getLoginResponse();
        String timeStamp = DateUtils.getTimeStamp();
        String publicHashKey = "";
        try {
            publicHashKey = getPublicHashKey(timeStamp);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // If hashing fails, the request goes out with an empty hash string.
            e.printStackTrace();
        }
        JSONObject dataJsonObject = buildLoginRequestJson(loginResponse);
        retrofit2.Call<LoginWithIdentifierResponse> request = sleekApiService.loginWithIdentifier(timeStamp, "YOUR_API_KEY", publicHashKey, RequestBody.create(MediaType.parse("application/json"), dataJsonObject.toString()));
        request.enqueue(new Callback<LoginWithIdentifierResponse>() {
            @Override
            public void onResponse(retrofit2.Call<LoginWithIdentifierResponse> call, Response<LoginWithIdentifierResponse> response) {
                // With a null context nothing happens at all, not even loginFail.
                if (context != null) {
                if (response.body() != null && response.body().getSuccess()) {
                    List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfoList = response.body().getSubscriptionsInfo();
                    AppPreferences.setSubscriptionInfo(context, subscriptionsInfoList,response.body().getCurrency());
                    // Leaves the saved flag true if any subscription is not DEACTIVATED. Example:
                    // [DEACTIVATED, ACTIVE] saves false, then true; [ACTIVE, DEACTIVATED] saves
                    // true and skips the second write because passFound is set. If every inner
                    // list is empty, the flag is not written and keeps its old value.
                    if (subscriptionsInfoList.size() != 0) {
                        boolean passFound = false;
                        for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionsInfo : subscriptionsInfoList) {
                            List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptions = subscriptionsInfo.getSubscriptions();
                            if (subscriptions.size() != 0) {
                                for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptions) {
                                    if (subscription.getStatus() != SubscriptionStatus.DEACTIVATED.getValue()) {
                                        passFound = true;
                                        AppPreferences.saveSubscription(context, true);
                                    } else if (!passFound) {
                                        AppPreferences.saveSubscription(context, false);
                                    }
                                }
                            }
                        }
                    } else {
                        AppPreferences.saveSubscription(context, false);
                    }
                    // Changes the object returned by getLoginResponse, then persists it, so later
                    // getLoginResponse calls see the new token.
                    loginResponse.setTokenId(response.body().getTokenId());
                    AppPreferences.saveLoginResponse(context, loginResponse);
                    loginCallback.loginSuccess();
                } else {
                    loginCallback.loginFail();
                }
            }
            }

            @Override
            public void onFailure(retrofit2.Call<LoginWithIdentifierResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the login body from the stored login data plus live device state: device id, GPS
     * state and push token. If a put fails, the object is returned partly filled.
     */
    private JSONObject buildLoginRequestJson(LoginResponse loginResponse) {
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("DeviceIdentifier", getUniqueDeviceId());
            dataJsonObject.put("IdentifierForServer", loginResponse.getIdentifierForServer());
            dataJsonObject.put("PasswordHash", loginResponse.getPasswordHash());
            dataJsonObject.put("Currency", loginResponse.getCurrency());
            dataJsonObject.put("IsLocationServiceEnabled", locationEnabled(this));
            dataJsonObject.put("DeviceNotificationToken", AppPreferences.getDeviceToken(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJsonObject;
    }



    //find the first active subscription and, if device activation is not completed yet, start the activation
    public boolean needToActivateDevice(Context context, List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfoList) {
        if (subscriptionsInfoList.size() != 0) {
            for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionsInfo : subscriptionsInfoList) {
                List<GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription> subscriptions = subscriptionsInfo.getSubscriptions();
                if (subscriptions.size() != 0) {
                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptions) {
                        if(subscription.getStatus()!= SubscriptionStatus.DEACTIVATED.getValue()) {
                            if(subscription.getStatus()== SubscriptionStatus.ACTIVE.getValue()) {
                                if(!AppPreferences.isIPassActivationCompleted(context)) {
                                    //activate device
                                    AppPreferences.setIPassToken(context, subscriptionsInfo.getAcaToken());
                                    // Each service is started only if it is not already running,
                                    // so repeated calls do not restart it.
                                    if(!isServiceRunning(WifiService.class)){
                                        Intent wifiServiceIntent = new Intent(context, WifiService.class);
                                        context.startService(wifiServiceIntent);
                                    }
                                    if(!isServiceRunning(IPassActivationService.class)) {
                                        Intent iPassActivationIntent = new Intent(context, IPassActivationService.class);
                                        context.startService(iPassActivationIntent);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //this will prepare request data for webservice
    public JSONObject prepareRequestDataForLocation(Context context) {
        JSONObject jsonObject = new JSONObject();
        // An empty buffer is refilled from preferences. This replaces the field itself, so later
        // code sees the list that preferences returned.
        if (locationList.isEmpty()) {
            locationList = AppPreferences.getLocationData(context);
        }
        try {
            // Gson output is parsed back into a JSONArray, giving a body of the form
            // {"LocationsList": [...]}. If the list is null, Gson writes null, JSONArray rejects
            // it, and the object goes out without LocationsList.
            String gson = new Gson().toJson(locationList, new TypeToken<ArrayList<Location>>() {
            }.getType());
            JSONArray jsonArray = new JSONArray(gson);
            jsonObject.put("LocationsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //this will log the hotspot logs to sd card
    private void writeHotspotLog(String message) {
        File file = AppUtils.createFileInSDCard(hotspotLogFileName);
        if (file != null) {
            AppUtils.writeTextDataInFile(file, message);
        }
    }

    //send location data to server
    public void sendLocationData(final Context context) {
        sendLocationData(context, false);
    }

    /**
     * isRetry limits the retry to one: after a refresh the resend passes true, so a second 401
     * goes to the else branch instead of calling login again. Every step is traced in the location
     * log file.
     */
    private void sendLocationData(final Context context, final boolean isRetry) {
        writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: preparing retrofit client");
        retrofit2.Retrofit builder = getRetroFitClient();
        writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: preparing unapi instance");
        SleekApiService sleekApiService = builder.create(SleekApiService.class);
        writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: getting logged in user data");
        LoginResponse loginResponse = getLoginResponse();
        writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: checking whether logged in user data is not null");
        // Without login data nothing is sent and the call ends silently after this check.
        if (loginResponse != null) {
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: logged in user data is not null");
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: getting time-stamp value");
            String timeStamp = DateUtils.getTimeStamp();
            String privateHashKey = "";
            try {
                writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: getting private hash key");
                privateHashKey = getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
                writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: exception in getting private hash key - "+e.getMessage());
            }
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: preparing request data for location webservice");
            // The body is built from the shared buffer when the call is made; entries added later
            // are not in this request.
            final JSONObject jsonObject = prepareRequestDataForLocation(context);
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: preparing request body for location webservice");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: request location webservice - "+jsonObject.toString());
            /*call log*/
            String logQueryParams = "REQUEST : " + jsonObject.toString() + "\n";
            // The full request is also written to the location data file before sending.
            writeLocationData(logQueryParams);
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: preparing send location api call");
            retrofit2.Call<RegistrationResponse> addAccountHolderLocation = sleekApiService.addAccountHolderLocation(timeStamp, "YOUR_API_KEY", privateHashKey, loginResponse.getTokenId(), body);
            writeToLogFile(UNWifiApp.class.getSimpleName(), "sendLocationData() :: calling send location api");
            addAccountHolderLocation.enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(retrofit2.Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    writeToLogFile(UNWifiApp.class.getSimpleName(), "onResponse() :: send location api");
                    /* Call to webservice is successful*/
                    /* Validating the response*/
                    if (response.code()==401 && !isRetry) {
                        writeToLogFile(UNWifiApp.class.getSimpleName(), "onResponse() :: Error-401, means users token is expired, now calling login with identifier service for refreshing users token");
                        /*Error 401 means users token is expired, you should handle this error by calling login with identifier service to refresh users token
                         and then call send location api again once with new token*/
                        loginWithIdentifier(context, new LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                writeToLogFile(UNWifiApp.class.getSimpleName(), "loginSuccess() :: token is refreshed successfully, sending location again");
                                sendLocationData(context, true);
                            }

                            @Override
                            public void loginFail() {
                                writeToLogFile(UNWifiApp.class.getSimpleName(), "loginFail() :: token was not refreshed");
                            }
                        });
                    } else {
                        if ((response.body() != null)) {
                            if (response.body().getSuccess()) {
                                // The buffer is cleared and the empty list persisted only on a
                                // successful body, so failed uploads keep their locations for the
                                // next call.
                                if (locationList != null) {
                                    locationList.clear();
                                    AppPreferences.saveLocationData(context, locationList);
                                }
                                writeToLogFile(UNWifiApp.class.getSimpleName(), "onResponse() :: location updated successfully - "+response.body().toString());
                                /*Data is updated*/
                                String logQueryParams = "RESPONSE : " + response.body().toString() + "\n\n";
                                writeLocationData(logQueryParams);
                            }
                        }
                    }
                    // This runs after both branches, so a 401 (whose body Retrofit leaves null) is
                    // also logged as a null response.
                    if(response.body() == null){
                        writeToLogFile(UNWifiApp.class.getSimpleName(), "onResponse() :: response is null");
                    }else{
                        if(!response.body().getSuccess()){
                            writeToLogFile(UNWifiApp.class.getSimpleName(), "onResponse() :: unsuccessful response - "+response.body());
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<RegistrationResponse> call, Throwable t) {
                    /*Call to webservice is failed, logging error message in detailed format*/
                    writeToLogFile(UNWifiApp.class.getSimpleName(), "onFailure() :: location webservice failed - "+t.getMessage());
                }
            });
        }
    }

    //this will log the location data (logs like request sent and response received) to sd card
    private void writeLocationData(String data) {
        File file = AppUtils.createFileInSDCard(locationDataFileName);
        if (file != null) {
            AppUtils.writeTextDataInFile(file, data);
        }
    }

    //this will write location api logs with time stamp to sd card
    public void writeToLogFile(String tag, String data){
        File file = AppUtils.createFileInSDCard(locationLogFileName);
        String timeStamp = DateUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss");
        if (file != null) {
            AppUtils.writeTextDataInFile(file, timeStamp + " " + tag + " " + data+"\n");
        }
    }

    /**
     * Runs the major-update check off the main thread and shows the dialog in onPostExecute on the
     * main thread. If no major update exists, it goes on to the minor check, so at most one update
     * dialog appears. The context must still be able to show a dialog when the check finishes.
     */
    public void checkForMajorAppUpdate(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return AppUtils.checkForMajorUpdate(context);
            }

            @Override
            protected void onPostExecute(Boolean appUpdateAvailable) {
                if (appUpdateAvailable) {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder();
                    builder.createAlertDialog(context)
                            .setAlertTitle(getString(R.string.app_update_available))
                            .setAlertMessage(getString(R.string.major_app_update_msg))
                            .setOKButtonName(getString(R.string.update_app))
                            .setCancelable(true)
                            .showOKDialog(new DialogUtils.OkListener() {

                                @Override
                                public void okButtonClick() {
                                    AppUtils.openAppInPlayStore(context);
                                }
                            });
                } else {
                    showMinorUpdateDialog(context);
                }
            }
        }.execute();
    }

    /**
     * Second stage after checkForMajorAppUpdate finds no major update. This dialog cannot be
     * cancelled from outside; it offers Update and Not now, and Not now runs no extra code.
     */
    private void showMinorUpdateDialog(final Context context) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return AppUtils.checkForUpdate(context);
            }

            @Override
            protected void onPostExecute(Boolean appUpdateAvailable) {
                if (appUpdateAvailable) {
                    DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder();
                    builder.createAlertDialog(context)
                            .setAlertTitle(getString(R.string.app_update_available))
                            .setAlertMessage(getString(R.string.minor_app_update_msg))
                            .setOKButtonName(getString(R.string.update_app))
                            .setCancelButtonName(getString(R.string.not_now))
                            .setCancelable(false)
                            .showOKCancelDialog(new DialogUtils.OkCancelListener() {

                                @Override
                                public void okButtonClick() {
                                    AppUtils.openAppInPlayStore(context);
                                }

                                @Override
                                public void cancelButtonClick() {

                                }
                            });


                }
            }
        };
        task.execute();
    }

    //this will prepare request json object for "AddAccountHolderHotspot" webservice
    private String buildHotspotRequestJson(NetworkProfile networkProfile, Context context, AccountHolderHotspot accountHolderHotspot) {
        AccountHolderHotspotRequest accountHolderHotspotRequest = new AccountHolderHotspotRequest();
        List<AccountHolderHotspot> accountHolderHotspotList = new ArrayList<>();
        accountHolderHotspotList.add(getHotspotInformation(networkProfile, context, accountHolderHotspot));
        accountHolderHotspotRequest.setAccountHolderHotspotList(accountHolderHotspotList);
        return new Gson().toJson(accountHolderHotspotRequest);
    }

    //this will fire location api to fetch location coordinates
    public void prepareLocationForHotspot(final Context context, final NetworkProfile networkProfile) {
        final AccountHolderHotspot accountHolderHotspot = new AccountHolderHotspot();
        if (SmartLocation.with(context).location().state().isGpsAvailable()) {
            SmartLocation.with(context).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(android.location.Location location1) {
                    accountHolderHotspot.latitude = location1.getLatitude();
                    accountHolderHotspot.longitude = location1.getLongitude();
                    SmartLocation.with(context).geocoding().reverse(location1, new OnReverseGeocodingListener() {
                        @Override
                        public void onAddressResolved(android.location.Location location, List<Address> results) {
                            // An empty geocoding result leaves the country unset, but the hotspot
                            // is still sent with its coordinates.
                            if (!results.isEmpty()) {
                                accountHolderHotspot.country = results.get(0).getCountryName();
                            }
                            sendHotspotInformation(context, networkProfile, accountHolderHotspot);
                        }
                    });
                }
            });
        } else {
            sendHotspotInformation(context, networkProfile, accountHolderHotspot);
        }
    }


    //this will send hotspot information to server
    public void sendHotspotInformation(final Context context, final NetworkProfile networkProfile, final AccountHolderHotspot accountHolderHotspot) {
        sendHotspotInformation(context, networkProfile, accountHolderHotspot, false);
    }

    /**
     * Follows the same sign, post and single-retry-on-401 pattern as sendLocationData, but writes
     * its outcome to the hotspot log.
     */
    private void sendHotspotInformation(final Context context, final NetworkProfile networkProfile, final AccountHolderHotspot accountHolderHotspot, final boolean isRetry) {
        SleekApiService sleekApiService = getRetroFitClient().create(SleekApiService.class);
        final LoginResponse loginResponse = getLoginResponse();
        // Without login data nothing is sent and nothing is logged.
        if (loginResponse != null) {
            String timeStamp = DateUtils.getTimeStamp();
            String privateHashKey = "";
            try {
                privateHashKey = getPrivateHashKey(loginResponse.getIdentifierForServer(), loginResponse.getTokenId(), timeStamp, loginResponse.getUserHashKey());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }

            /*Preparing web service call for sending the current hotspot data */
            String jsonRequest = buildHotspotRequestJson(networkProfile, context, accountHolderHotspot);
            /*call log*/
            String logQueryParams = "REQUEST : " + jsonRequest + "\n";
            // The request is logged before it is sent, so it appears in the log even if the call
            // fails.
            writeHotspotLog(logQueryParams);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonRequest);

            retrofit2.Call<AddAccountHolderHotspotResponse> addAccountHolderHotspot = sleekApiService.addAccountHolderHotspot(timeStamp, "YOUR_API_KEY", privateHashKey, loginResponse.getTokenId(), body);

            addAccountHolderHotspot.enqueue(new Callback<AddAccountHolderHotspotResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AddAccountHolderHotspotResponse> call, Response<AddAccountHolderHotspotResponse> response) {
                    /* Call to webservice is successful*/
                    WifiService.locationPending = true;
                    /* Validating the response*/
                    if (response.code() == 401 && !isRetry) {
                        String logQueryParams = "RESPONSE : Session Expired -> calling login with identifier\n\n";
                        writeHotspotLog(logQueryParams);
                        /*Error 401 means users token is expired, you should handle this error by calling login with identifier service to refresh users token
                         and then call add account api again once with new token*/
                        loginWithIdentifier(context, new LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                sendHotspotInformation(context, networkProfile, accountHolderHotspot, true);
                            }

                            @Override
                            public void loginFail() {

                            }
                        });
                    } else {
                        // Logs the full body on success, or a short marker when the call was
                        // unsuccessful or the body is null.
                        String logQueryParams = "";
                        if ((response.body() != null)) {
                            if (response.body().isSuccess()) {
                                /*Data is updated*/
                                logQueryParams = "RESPONSE : " + response.body().toString() + "\n\n";
                            } else {
                                logQueryParams = "RESPONSE : Unsuccessful\n\n";
                            }
                        } else {
                            logQueryParams = "RESPONSE : NULL\n\n";
                        }
                        writeHotspotLog(logQueryParams);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AddAccountHolderHotspotResponse> call, Throwable t) {
                    /*Call to webservice is failed, logging error message in detailed format*/
                    WifiService.locationPending = true;
                    String logQueryParams = "FAILURE : " + t.getMessage();
                    writeHotspotLog(logQueryParams);
                }
            });
        }
    }


    //choose the default distance unit from the locale and save it to preferences
    public void storeDistanceMeasurementUnit() {
        // Locale.equals compares language, country and variant, so only exactly en_US or en_GB get
        // miles. es_US or en_IE, for example, get kilometres.
        if (Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.UK)) {
            AppPreferences.setDistanceMeasurementUnit(getApplicationContext(), getString(R.string.mi_value));
        } else {
            AppPreferences.setDistanceMeasurementUnit(getApplicationContext(), getString(R.string.km_value));
        }
    }


    //this will prepare hotspot details object for sending to server
    public AccountHolderHotspot getHotspotInformation(NetworkProfile networkProfile, Context context, AccountHolderHotspot accountHolderHotspot) {
        String utcConnectedTimeAndDate = DateUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss");
        String date = DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
        String ssid = networkProfile.getSsid();
        String bssid = networkProfile.getBssid();
        String wifiNetworkName = networkProfile.getSsid();
        String softwareVersion = DeviceInfo.getAndroidOSVersion();
        String appVersion = AppUtils.getCurrentVersion(context);
        String uniqueDeviceId = getUniqueDeviceId();
        String deviceName = DeviceInfo.getDeviceName();
        accountHolderHotspot.appVersion = appVersion;
        accountHolderHotspot.bssid = bssid;
        accountHolderHotspot.deviceType = deviceName;
        // localConnectedTimeAndDate takes the getCurrentTime value, and utcConnectedTimeAndDate
        // takes the getCurrentDate value; both use the same format pattern.
        accountHolderHotspot.localConnectedTimeAndDate = utcConnectedTimeAndDate;
        accountHolderHotspot.operatingSystem = "Android";
        accountHolderHotspot.softwareVersion = softwareVersion;
        accountHolderHotspot.ssid = ssid;
        accountHolderHotspot.uniqueDeviceId = uniqueDeviceId;
        accountHolderHotspot.utcConnectedTimeAndDate = date;
        accountHolderHotspot.wifiNetworkName = wifiNetworkName;
        // isSupported reports whether the network profile is an iPass network.
        accountHolderHotspot.isSupported = networkProfile.isIpassNetwork();
        return accountHolderHotspot;
    }


    /**
     * Returns null until onCreate has built the component.
     */
    public AppComponent getComponent() {
        return component;
    }




}
