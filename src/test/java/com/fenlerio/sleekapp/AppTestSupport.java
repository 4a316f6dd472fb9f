package com.fenlerio.sleekapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.RetryActivity;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopPresenter;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.fenlerio.sleekapp.widget.UpdateHotspotService;
import com.sollevel.SdkTestSupport;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.StubHttp;
import stubs.hotspots.HotspotLookupServer;
import stubs.store.StorePageServer;

/**
 * The app tests' set-up, as a rule: the app started as in a new process, the backend stand-in (HTTPS, trusted
 * through the run's trust store) with Ann's account and the app pointed at it; then the screens driven as a user
 * does, and waits for the backend's answers, which Retrofit hands to the main thread
 * (stubs.device.DeviceRetrofitPlatform); and the device's place: location on, a fix, the hotspot look-up stand-in.
 */
public class AppTestSupport extends ExternalResource {

    public static final String EMAIL = "ann@mail.example";
    public static final String PASSWORD = "Secret123@";

    /** Sydney's harbour: one look-up hotspot within 0.6 miles (Sydney Harbour Cafe), a second within 3.1 miles. */
    public static final double HARBOUR_LAT = -33.8610;
    public static final double HARBOUR_LNG = 151.2110;

    public final BackendServer server = new BackendServer();
    public final StorePageServer store = new StorePageServer();
    private HotspotLookupServer hotspots;
    public MainActivity main;

    @Override
    protected void before() throws IOException {
        startApp();
        startBackend();
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * The static state that outlives a test in this JVM back to a new process's: the app's (screens cached with an
     * earlier test's activity, cart, pass and shop state), the location library's (it holds the first test's
     * LocationManager) and the SDK's.
     */
    public static void freshProcess() {
        ShoppingCartFragment.cartProducts.clear();
        ShoppingCartFragment.sosProducts.clear();
        ShoppingCartFragment.wifiProducts.clear();
        UpdateHotspotService.nearbyHotspots.clear();
        UpdateHotspotService.fetchedHotspots.clear();
        MyWifiFragment.currentPage = 0;
        MyWifiFragment.subscriptionsResponse = null;
        WifiHomeFragment.subscriptionsResponse = null;
        SosHomeFragment.sosResponse = null;
        com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment.sosAlertsData = null;
        com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment.selectedOption = -1;
        WifiShopFragment.selectedOption = -1;
        ShopPresenter.currencyCode = "NGN";
        ShopPresenter.currencySymbol = "\u20a6";
        MainActivity.sAppInForeground = false;
        RetryActivity.retryMessage = null;
        DateUtils.pickedDate = null;
        WifiService.locationPending = true;
        SdkTestSupport.clear("com.fenlerio.sleekapp.fragments.alerts.AlertMessageDetailFragment.cachedView",
                "com.fenlerio.sleekapp.fragments.filter.SosAlertDetailFragment.cachedView",
                "com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment.cachedView",
                "io.nlopez.smartlocation.location.utils.LocationState.instance");
        SdkTestSupport.restart();
    }

    /** As at a process start: fresh static state, then the SDK start of UNWifiApp.onCreate for this test's app. */
    public static void startApp() {
        freshProcess();
        IPassConnectionManager.getInstance(app()).getSMCConnManager();
    }

    /**
     * Starts the backend stand-in with Ann's account (Nigeria) and the store page stand-in (the app not published
     * yet), and points the app's settings at them.
     */
    public AppTestSupport startBackend() throws IOException {
        StubHttp.useStubTrustStore();
        System.setProperty("sleek.backend.url", server.start());
        System.setProperty("sleek.store.url", store.start());
        server.addAccount(EMAIL, PASSWORD, "Ann", "Lee", "NGA");
        return this;
    }

    public void stop() {
        server.stop();
        System.clearProperty("sleek.backend.url");
        store.stop();
        System.clearProperty("sleek.store.url");
        if (hotspots != null) {
            hotspots.stop();
            System.clearProperty("sleek.hotspots.url");
        }
    }

    /** Fills in and sends the login screen; "keep me logged in" ticked when keep is true. */
    public static LoginActivity logIn(String email, String password, boolean keep) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        if (keep) {
            login.findViewById(R.id.keepLoginTextView).performClick();
        }
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    public MainActivity logInAndOpenMain() {
        return logInAndOpenMain(false);
    }

    /**
     * Logs Ann in through the login screen ("keep me logged in" ticked when keep is true: the background jobs and the
     * widget need the stored log-in), then opens the main screen.
     */
    public MainActivity logInAndOpenMain(boolean keep) {
        LoginActivity login = logIn(EMAIL, PASSWORD, keep);
        await("login", login::isFinishing);
        return openMain();
    }

    /** Opens the main screen on Home, as the launcher does once the terms are accepted. */
    public MainActivity openMain() {
        AppPreferences.setTermsAccepted(app(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Opens a screen as the app's own navigation does, and lets its first answers in. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T show(T fragment, int title) {
        main.changeFragment(fragment, main.getString(title));
        settle();
        return (T) current();
    }

    public Fragment current() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The view of the shown screen (not the toolbar's namesake). */
    public View view(int id) {
        View view = current().getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    public String text(int id) {
        return text(view(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps a view of the shown screen, then lets the answers in. */
    public void click(int id) {
        click(view(id), id);
    }

    /** Taps a view of the activity's window, then lets the answers in. */
    public void click(Activity activity, int id) {
        click(activity.findViewById(id), id);
    }

    private void click(View view, int id) {
        assertTrue("no view " + app().getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        settle();
    }

    /** Taps the view with this id in the row (list item) that shows the text, as in a list of the shown screen. */
    public void clickRow(String text, int id) {
        View row = findText(current().getView(), text);
        assertTrue("no row " + text, row != null);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        settle();
    }

    /** Taps a button (android.R.id.button1 is OK) of the dialog shown last. */
    public void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** Picks the row with this text in the list pop-up shown last (the app's PopupMenuHelper lists). */
    public void pick(String text) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue("no pop-up shown", popup != null && popup.isShowing());
        ListView list = find(popup.getContentView(), ListView.class, any -> true);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, TextView.class, shown -> text.equals(text(shown))) != null) {
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Fills the emergency contact form of the shown screen. */
    public void fillContact(String firstName, String lastName, String relation, String mobile) {
        type(R.id.firstNameEditText, firstName);
        type(R.id.lastNameEditText, lastName);
        click(R.id.relationTypeTextView);
        pick(relation);
        type(R.id.mobileNumberEditText, mobile);
    }

    /** Fills the trip form of the shown screen: name, one country, and the dates the date pickers offer. */
    public void fillTrip(String name, String country) {
        type(R.id.tripNameEditText, name);
        click(R.id.dCountryText);
        pick(country);
        click(R.id.departureDateLayout);
        tapDialog(R.id.okButton);
        click(R.id.returnDateLayout);
        tapDialog(R.id.okButton);
    }

    /** The first view of this type in the tree that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this text in the tree, or null. */
    public static TextView findText(View view, String text) {
        return find(view, TextView.class, shown -> shown.isShown() && text.equals(text(shown)));
    }

    /** Opens the activity of this type that the given one started last. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent last = null;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null;
                next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                last = next;
            }
        }
        assertTrue(type.getSimpleName() + " not started", last != null);
        return Robolectric.buildActivity(type, last).setup().get();
    }

    /**
     * Runs the main thread until no HTTP call of the app is under way (OkHttp names its thread after the call it runs),
     * no backend call has come in and nothing is due, for a while.
     */
    public void settle() {
        int quiet = 0;
        int calls = server.calls().size();
        while (quiet < 5) {
            idle();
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
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static UNWifiApp app() {
        return (UNWifiApp) RuntimeEnvironment.getApplication();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the device's place ----

    /** Starts the hotspot look-up stand-in (stubs/data/hotspots.json) and points the app's setting at it. */
    public void startHotspots() throws IOException {
        hotspots = new HotspotLookupServer();
        System.setProperty("sleek.hotspots.url", hotspots.start());
    }

    /** Location services and GPS on, and the app allowed to use them. */
    public static void locationOn() {
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The device's GPS and network location report this place to the location requests open now. */
    public static void fixAt(double latitude, double longitude) {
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
}
