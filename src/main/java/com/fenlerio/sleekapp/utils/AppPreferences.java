/*
 * Persists settings, server responses, subscription data, connection details and saved locations
 * in one private SharedPreferences file named by the shared_prefs_name string resource. All reads
 * and writes go to that file, either directly or through getSharedPrefs and getEditor. Writes go
 * through an Editor finished with apply, and objects are stored as Gson JSON strings and parsed
 * back on read. Each reader falls back to a per-key default when its key is absent, so several
 * toggles read true until they are first set. removeStoredData wipes session-related keys, while
 * the device token, terms, measurement, last-location and filter entries outlive it.
 */
package com.fenlerio.sleekapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.Location;
import com.fenlerio.sleekapp.model.LoginResponse;
import com.fenlerio.sleekapp.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences {

    /**
     * These key names are public so other code can read or write the entries directly; the three
     * lower-case toggle keys default to true in their getters.
     */
    public static final String STAY_LOGGED_IN = "stay_logged_in";

    public static final String AUTO_CONNECT = "auto_connect";

    public static final String PUSH_NOTIFICATION = "push_notification";

    public static final String DISTANCE_MEASUREMENT_UNIT = "DISTANCE_MEASUREMENT_UNIT";

    public static final String ACCEPT_TERMS_FLAG = "ACCEPT_TERMS_FLAG";

    public static final String AUTOMATIC_MEASUREMENTS_ENABLED = "AUTOMATIC_MEASUREMENTS_ENABLED";

    /**
     * Holds the JSON of a single Location, and removeStoredData does not remove it.
     */
    public static final String USER_LAST_LOCATION = "users_last_location";

    /**
     * Kept when removeStoredData runs, so the device token survives a sign-out wipe.
     */
    private static final String DEVICE_TOKEN= "device_token_key";

    private static final String IPASS_USERNAME = "user_name";

    private static final String IPASS_PASSWORD = "password";

    private static final String IPASS_TOKEN = "ipass_token";

    private static final String SUBSCRIPTION_AVAILABLE = "subscription_available";

    private static final String SUBSCRIPTION_INFO = "subscription_info";

    private static final String CURRENCY = "currency";

    private static final String IPASS_SUCCESS = "ipass_success";

    private static final String ENABLED_SHOW_MORE = "com.fenlerio.sleekapp.SHOW_MORE";

    /**
     * Holds a long start time, written together with CONNECTED_IPASS_WIFI_NAME by
     * storeConnectionTime.
     */
    private static final String CONNECTION_TIME = "time_connected";

    private static final String CONNECTED_IPASS_WIFI_NAME = "CONNECTED_IPASS_WIFI_NAME";

    public static boolean isPushNotificationEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString
                (R.string.shared_prefs_name), Context.MODE_PRIVATE);

        // Defaults to true, so notifications count as enabled until set false, and again after
        // removeStoredData removes the key.
        return sharedPreferences.getBoolean(PUSH_NOTIFICATION, true);
    }

    public static void enablePushNotifications(Context context, boolean enable) {
        // apply updates the in-memory values at once and writes to disk in the background, so it
        // reports no success or failure.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(PUSH_NOTIFICATION, enable);
        editor.apply();
    }

    public static boolean isStayLoggedInEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString
                (R.string.shared_prefs_name), Context.MODE_PRIVATE);

        // Defaults to true when the key is missing, including after removeStoredData.
        return sharedPreferences.getBoolean(STAY_LOGGED_IN, true);
    }

    public static void enableStayLoggedIn(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(STAY_LOGGED_IN, enable);
        editor.apply();
    }

    public static boolean getAutoConnectValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString
                (R.string.shared_prefs_name), Context.MODE_PRIVATE);

        // Reads true unless some caller has written false under the public AUTO_CONNECT name;
        // removeStoredData resets it to that default.
        return sharedPreferences.getBoolean(AUTO_CONNECT, true);
    }

    /*** store login or create account details returned from server for later use */
    public static void storeRegisteredUserInfo(Context context, User userInfo) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(
                        context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // The boolean flag and the user JSON are committed in the same apply; checkIfUserLoggedIn
        // does not read this flag.
        editor.putBoolean(context.getString(R.string.user_logged_in), true);

        Gson gson = new Gson();
        // A null userInfo is serialized as the text "null", which getRegisteredUserInfo later
        // parses back to null.
        String userInfoJson = gson.toJson(userInfo);
        editor.putString(context.getString(R.string.registered_user_data), userInfoJson);
        editor.apply();
    }

    /*** store login or create account details returned from server for later use */
    public static void saveLoginResponse(Context context, LoginResponse response) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(
                        context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String loginResponse = gson.toJson(response);
        // Once this key exists, checkIfUserLoggedIn returns true.
        editor.putString(context.getString(R.string.logged_in_user_data), loginResponse);
        editor.apply();
    }

    /*** get login or create account details returned from server for later use */
    public static LoginResponse getLoginResponse(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(context.getString(R.string.logged_in_user_data), "");

        Gson gson = new Gson();
        // With nothing stored the JSON is the empty default, for which Gson returns null, so
        // callers must handle a null response.
        return gson.fromJson(json, LoginResponse.class);
    }

    /*** clear stored user, subscription and connection data */
    public static void removeStoredData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // All removals are batched on one editor and applied together; keys not listed here, such
        // as the device token, terms flag, distance unit, measurement flag, last location, filters
        // and per-username flags, are left in place.
        editor.remove(IPASS_SUCCESS);
        editor.remove(AUTO_CONNECT);
        editor.remove(IPASS_USERNAME);
        editor.remove(IPASS_PASSWORD);
        editor.remove(IPASS_TOKEN);
        editor.remove(SUBSCRIPTION_AVAILABLE);
        editor.remove(SUBSCRIPTION_INFO);
        editor.remove(CURRENCY);
        // Removing these toggles makes their getters return their default of true again, rather
        // than false.
        editor.remove(PUSH_NOTIFICATION);
        editor.remove(STAY_LOGGED_IN);
        editor.remove(CONNECTION_TIME);
        editor.remove(CONNECTED_IPASS_WIFI_NAME);
        editor.remove(context.getString(R.string.user_logged_in));
        editor.remove(context.getString(R.string.registered_user_data));
        // Removing this key makes checkIfUserLoggedIn return false.
        editor.remove(context.getString(R.string.logged_in_user_data));
        editor.remove(context.getString(R.string.user_locations));
        editor.remove(ENABLED_SHOW_MORE);
        editor.apply();
    }

    public static boolean getShowMoreFlag(Context context) {
        return getSharedPrefs(context).getBoolean(ENABLED_SHOW_MORE, false);
    }

    public static void setShowMoreFlag(Context context, boolean set) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(ENABLED_SHOW_MORE, set);
        editor.apply();
    }

    public static boolean isSubscriptionAvailable(Context context) {
        return getSharedPrefs(context).getBoolean(SUBSCRIPTION_AVAILABLE, false);
    }

    public static void saveSubscription(Context context, boolean success) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // Stores only the availability boolean; the subscription list itself is saved separately
        // by setSubscriptionInfo.
        editor.putBoolean(SUBSCRIPTION_AVAILABLE, success);
        editor.apply();
    }

    public static void setSubscriptionInfo(Context context, List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionList, String currency) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        // The list and the currency are written in one apply so both change together; a null list
        // is stored as "null".
        String subscriptionDetails = gson.toJson(subscriptionList);

        editor.putString(SUBSCRIPTION_INFO, subscriptionDetails);
        editor.putString(CURRENCY, currency);
        editor.apply();
    }

    @SuppressWarnings("ConstantConditions")
    public static List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> getSubscriptionsInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SUBSCRIPTION_INFO, "");
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // SubscriptionsInfo objects instead of generic maps.
        Type listType = new TypeToken<List<GetWiFiSubscriptionsResponse.SubscriptionsInfo>>() {
        }.getType();

        // Returns null when nothing was stored, because the empty default parses to null.
        return new Gson().fromJson(json, listType);
    }

    public static void iPassActivationCompleted(Context context, boolean success) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // isIPassActivationCompleted reads a per-email flag, not this IPASS_SUCCESS key.
        editor.putBoolean(IPASS_SUCCESS, success);
        editor.apply();
    }

    public static boolean checkIfUserLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        // Only the key's presence counts, so a stored "null" from a null response still reports a
        // logged-in user.
        return sharedPreferences.contains(context.getString(R.string.logged_in_user_data));
    }

    public static void storeConnectionTime(Context context, long startTime, String businessName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // Network name and start time are written in one apply; their getters default to "" and 0
        // when the entries are absent.
        editor.putString(CONNECTED_IPASS_WIFI_NAME, businessName);
        editor.putLong(CONNECTION_TIME, startTime);
        editor.apply();
    }

    public static long getConnectionTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        // A result of 0 means no time was stored or removeStoredData cleared it.
        return sharedPreferences.getLong(CONNECTION_TIME, 0);
    }

    public static String getStoredNetworkName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        return sharedPreferences.getString(CONNECTED_IPASS_WIFI_NAME, "");
    }

    public static User getRegisteredUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(context.getString(R.string.registered_user_data), "");

        Gson gson = new Gson();
        // Returns null when nothing is stored, since the empty default parses to null.
        return gson.fromJson(json, User.class);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(ACCEPT_TERMS_FLAG, accepted);
        editor.apply();
    }

    public static boolean isTermsAccepted(Context context) {
        // Defaults to false, and removeStoredData does not clear it, so acceptance survives a
        // sign-out wipe.
        return getSharedPrefs(context).getBoolean(ACCEPT_TERMS_FLAG, false);
    }

    public static void clearIPassUserInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        // Removes only the username and password entries; the IPASS_TOKEN entry stays until
        // removeStoredData runs.
        editor.remove(IPASS_USERNAME);
        editor.remove(IPASS_PASSWORD);
        editor.apply();
    }

    public static void setDistanceMeasurementUnit(Context context, String unit) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(DISTANCE_MEASUREMENT_UNIT, unit);
        editor.apply();
    }

    public static void storeDeviceToken(Context context, String String) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(DEVICE_TOKEN, String);
        editor.apply();
    }

    public static String getDeviceToken(Context context) {
        // Returns "" rather than null when no token was stored.
        return getSharedPrefs(context).getString(DEVICE_TOKEN, "");
    }

    public static void setIPassToken(Context context, String iPassUserName) {
        SharedPreferences.Editor editor = getEditor(context);
        // The value passed as iPassUserName is what gets stored as the token.
        editor.putString(IPASS_TOKEN, iPassUserName);
        editor.apply();
    }

    public static String getIPassToken(Context context) {
        return getSharedPrefs(context).getString(IPASS_TOKEN, "");
    }

    public static boolean getIPassAuthenticationFlag(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(username, false);
    }

    public static void setIPassAuthenticationFlag(Context context, String username, boolean isAuthenticated) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(username, isAuthenticated);
        editor.apply();
    }

    public static String getDistanceMeasurementUnit(Context context) {
        // Unlike the other string getters, this returns null when the unit was never set.
        return getSharedPrefs(context).getString(DISTANCE_MEASUREMENT_UNIT, null);
    }

    public static boolean isAutomaticMeasurementsEnabled(Context context) {
        // Defaults to true, and removeStoredData leaves this setting in place.
        return getSharedPrefs(context).getBoolean(AUTOMATIC_MEASUREMENTS_ENABLED, true);
    }

    public static void setAutomaticMeasurementsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(AUTOMATIC_MEASUREMENTS_ENABLED, enabled);
        editor.apply();
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a fresh Editor, so changes take effect only when apply or commit is
        // called on that same editor.
        return getSharedPrefs(context).edit();
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
    }

    public static void saveUsersLastLocation(Location location, Context c) {
        SharedPreferences.Editor editor = getEditor(c);
        Gson gson = new Gson();
        String json = gson.toJson(location, Location.class);
        editor.putString(USER_LAST_LOCATION, json);
        editor.apply();
    }

    public static Location getUsersLastLocation(Context c) {
        SharedPreferences prefs = getSharedPrefs(c);
        // With no stored entry the default is null, and Gson returns null for it.
        String json = prefs.getString(USER_LAST_LOCATION, null);
        Gson gson = new Gson();
        return gson.fromJson(json, Location.class);
    }

    /**
     * prefsName is used as a key inside the shared file, so each distinct name keeps its own
     * filter entry.
     */
    public static void saveFilterDetails(Context context, Filter filter, String prefsName) {
        Gson gson = new Gson();
        String filterJson = gson.toJson(filter, Filter.class);

        SharedPreferences.Editor editor = AppPreferences.getEditor(context);
        editor.putString(prefsName, filterJson);
        editor.apply();
    }

    public static Filter getFilterDetails(Context context, String prefsName) {
        SharedPreferences sharedPreferences = AppPreferences.getSharedPrefs(context);
        String json = sharedPreferences.getString(prefsName, null);
        Gson gson = new Gson();
        return gson.fromJson(json, Filter.class);
    }

    public static void saveLocationData(Context context, ArrayList<Location> locationList) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(locationList);

        // Stored under the user_locations key, which removeStoredData removes.
        editor.putString(context.getString(R.string.user_locations), json);
        editor.apply();
    }

    public static ArrayList<Location> getLocationData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(context.getString(R.string.user_locations), "");
        // Gson builds an ArrayList for a List type by default, which is what lets the result be
        // returned as ArrayList<Location>.
        Type listType = new TypeToken<List<Location>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    public static boolean isIPassActivationCompleted(Context context) {
        // The application context must be a UNWifiApp for the cast; the registered user's email is
        // the key passed to getIPassAuthenticationFlag, and with no registered user the result is
        // false.
        if (((UNWifiApp)context.getApplicationContext()).getRegisteredUser() != null)
            return getIPassAuthenticationFlag(context, ((UNWifiApp)context.getApplicationContext()).getRegisteredUser().getEmail());
        else
            return false;
    }

}
