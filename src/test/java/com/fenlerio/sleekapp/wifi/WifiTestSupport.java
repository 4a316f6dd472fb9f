package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.nlopez.smartlocation.location.utils.LocationState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.StubHttp;
import stubs.hotspots.HotspotLookupServer;

/**
 * Set-up of the Wi-Fi tests: the backend stand-in with one account, logged in through the login screen with "keep me
 * logged in" (the background jobs and the widget need the stored log-in), the main screen, waits for the backend's
 * answers (Retrofit hands them to the main thread, see stubs.device.DeviceRetrofitPlatform); and the device's place:
 * location and GPS on, a fix where the test puts the device, and the hotspot look-up stand-in.
 */
final class WifiTestSupport {

    static final String EMAIL = "ann@mail.example";
    static final String PASSWORD = "Secret123";

    /** Sydney's harbour: one look-up hotspot within 0.6 miles (Sydney Harbour Cafe), a second within 3.1 miles. */
    static final double HARBOUR_LAT = -33.8610;
    static final double HARBOUR_LNG = 151.2110;

    final BackendServer server = new BackendServer();
    private HotspotLookupServer hotspots;
    MainActivity main;

    /**
     * Starts the backend stand-in with Ann's account (Nigeria) and points the app at it. The static state that outlives
     * a test in this JVM (the app's, and the location library's device state, which holds the first test's
     * LocationManager) starts as in a new process.
     */
    WifiTestSupport start() throws IOException {
        ShoppingCartFragment.cartProducts.clear();
        MyWifiFragment.currentPage = 0;
        WifiService.locationPending = true;
        try {
            Field state = LocationState.class.getDeclaredField("instance");
            state.setAccessible(true);
            state.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StubHttp.useStubTrustStore();
        System.setProperty("sleek.backend.url", server.start());
        server.addAccount(EMAIL, PASSWORD, "Ann", "Lee", "NGA");
        return this;
    }

    void stop() {
        server.stop();
        System.clearProperty("sleek.backend.url");
        if (hotspots != null) {
            hotspots.stop();
            System.clearProperty("sleek.hotspots.url");
        }
    }

    /** Logs Ann in through the login screen ("keep me logged in" ticked), then opens the main screen on Home. */
    MainActivity logInAndOpenMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.keepLoginTextView).performClick();
        login.findViewById(R.id.loginButton).performClick();
        await("login", login::isFinishing);
        AppPreferences.setTermsAccepted(app(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Opens a screen as the app's own navigation does, and lets its first answers in. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T show(T fragment, int title) {
        main.changeFragment(fragment, main.getString(title));
        settle();
        return (T) current();
    }

    Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The view of the shown screen (not the toolbar's namesake). */
    View view(int id) {
        View view = current().getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void click(int id) {
        View view = view(id);
        assertTrue("no view " + main.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }

    /** Taps a button (android.R.id.button1 is OK) of the dialog shown last. */
    void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** Whether a shown view in the tree has this text. */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main thread until no HTTP call of the app is under way (OkHttp names its thread after the call it runs),
     * no backend call has come in and nothing is due, for a while.
     */
    void settle() {
        int quiet = 0;
        int calls = server.calls().size();
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(40);
            int now = server.calls().size();
            quiet = now == calls && !callUnderWay() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            calls = now;
        }
    }

    private static boolean callUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static UNWifiApp app() {
        return (UNWifiApp) RuntimeEnvironment.getApplication();
    }

    // ---- the device's place ----

    /** Starts the hotspot look-up stand-in (stubs/data/hotspots.json) and points the app's setting at it. */
    void startHotspots() throws IOException {
        hotspots = new HotspotLookupServer();
        System.setProperty("sleek.hotspots.url", hotspots.start());
    }

    /** Location services and GPS on, and the app allowed to use them. */
    static void locationOn() {
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The device's GPS and network location report this place to the location requests open now. */
    static void fixAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
