package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.fendatro.smartconnect.connection.ConnectionListeners;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.Network2;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.LoginActivity;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.google.gson.JsonObject;
import com.sollevel.SdkTestSupport;

import io.nlopez.smartlocation.geocoding.providers.AndroidGeocodingProvider.AndroidGeocodingService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.amion.AmIOnServer;
import stubs.wifi.WifiHost;

/**
 * The app's Wi-Fi jobs through the SDK facade, as the app calls it: Robolectric's Wi-Fi stack driven by
 * WifiHost, the internet check answered by AmIOnServer (named by the profile), the iPass networks
 * known from the sample directory (CafeNet, Airport-*).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionJobsTest {

    private static final String IPASS = "Airport-Terminal2";
    private static final String OTHER = "HomeNet";

    private UNWifiApp app;
    private AmIOnServer amIOn;
    private WifiHost wifi;
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> connectionTypes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        amIOn = new AmIOnServer();
        String amIOnUrl = amIOn.start();
        app = (UNWifiApp) RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        AppTestSupport.freshProcess();
        SdkTestSupport.seedProfile(app, "<amIOn url=\"" + amIOnUrl + "\"/>", null,
                new String(SdkTestSupport.sample("directory_1001.xml"), StandardCharsets.UTF_8));
        wifi = new WifiHost(app)
                .addAccessPoint(IPASS, "02:00:00:00:00:0a", "[ESS]", -45)
                .addAccessPoint("CafeNet", "02:00:00:00:00:0b", "[ESS]", -60)
                .addAccessPoint(OTHER, "02:00:00:00:00:0c", "[WPA2-PSK-CCMP][ESS]", -70);
    }

    @After
    public void tearDown() {
        amIOn.stop();
    }

    /** The connection manager as UNWifiApp.onCreate gets it; the listener records the status codes. */
    private ConnectionManager startApp() {
        ConnectionManager manager = IPassConnectionManager.getInstance(app).getSMCConnManager();
        manager.registerConnectionStatusListener(new ConnectionListeners.ConnectionStatusListener() {
            @Override
            public void onConnectionStatusChanged(int statusCode, int connectionType, Network2 network,
                                                  int errorCode, int reasonCode, Object payload) {
                statuses.add(statusCode);
                connectionTypes.add(connectionType);
            }
        });
        return manager;
    }

    private static NetworkProfile find(ConnectionManager manager, String ssid) {
        for (NetworkProfile profile : manager.getNetworks().getNetworkList()) {
            if (profile.getSsid().equals(ssid)) {
                return profile;
            }
        }
        return null;
    }

    /** Connects (ViewNearByHotspotFragment's call) and lets the device join what the SDK asked for. */
    private void connectAndJoin(ConnectionManager manager, String ssid) throws Exception {
        assertTrue(manager.connect(find(manager, ssid)));
        await("join of " + ssid + " asked", () -> ssid.equals(wifi.joinRequested()));
        wifi.associate(ssid);
    }

    @Test
    public void scanListsVisibleNetworksWithIpassOnesMarked() throws Exception {
        ConnectionManager manager = startApp();
        SmartConnectManager.getConnectionManager().startScanForNetworks();
        wifi.finishScan();
        await("3 networks", () -> manager.getNetworks().getNetworkList().size() == 3);
        List<NetworkProfile> networks = manager.getNetworks().getNetworkList();
        assertEquals(IPASS, networks.get(0).getSsid());
        assertTrue(networks.get(0).isIpassNetwork());
        assertTrue(find(manager, "CafeNet").isIpassNetwork());
        assertFalse(find(manager, OTHER).isIpassNetwork());
        assertEquals("02:00:00:00:00:0c", find(manager, OTHER).getBssid());
    }

    @Test
    public void onlineNetworkReachesConnectedAndWifiServiceReportsHotspot() throws Exception {
        ConnectionManager manager = startApp();
        AppTestSupport backend = new AppTestSupport().startBackend();
        try {
            logInOverMobileData();
            // no GPS fix here: the hotspot goes without coordinates
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            WifiService.locationPending = true;
            Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
            connectAndJoin(manager, IPASS);
            await("connected", () -> statuses.contains(111));
            assertEquals(1, amIOn.checks());
            assertEquals(2, (int) connectionTypes.get(statuses.indexOf(111)));
            assertEquals(IPASS, manager.getActiveNetwork().getSsid());
            // WifiService heard 111: it tells the user and reports the hotspot to the backend
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(String.format(app.getString(R.string.push_message), IPASS),
                    shadowOf(notifications).getNotification(0).extras.getString("android.text"));
            await("hotspot reported", () -> backend.server.storedHotspots(AppTestSupport.EMAIL).size() == 1);
            JsonObject hotspot = backend.server.storedHotspots(AppTestSupport.EMAIL).get(0);
            assertEquals(IPASS, hotspot.get("Ssid").getAsString());
            assertEquals("02:00:00:00:00:0a", hotspot.get("Bssid").getAsString());
            assertTrue(hotspot.get("IsSupported").getAsBoolean());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withGpsOnTheHotspotReportCarriesTheDevicesPlace() throws Exception {
        ConnectionManager manager = startApp();
        AppTestSupport backend = new AppTestSupport().startBackend();
        try {
            logInOverMobileData();
            AppTestSupport.locationOn();
            WifiService.locationPending = true;
            Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
            connectAndJoin(manager, IPASS);
            await("connected", () -> statuses.contains(111));
            AppTestSupport.fixAt(AppTestSupport.HARBOUR_LAT, AppTestSupport.HARBOUR_LNG);
            // the device runs the reverse geocoding that the app starts, as the manifest declares it
            await("geocoding started", () -> started(AndroidGeocodingService.class) != null);
            Intent geocoding = started(AndroidGeocodingService.class);
            assertNotNull(app.getPackageManager().resolveService(geocoding, 0));
            Robolectric.buildIntentService(AndroidGeocodingService.class, geocoding).create().handleIntent();
            await("hotspot reported", () -> backend.server.storedHotspots(AppTestSupport.EMAIL).size() == 1);
            JsonObject hotspot = backend.server.storedHotspots(AppTestSupport.EMAIL).get(0);
            assertEquals(IPASS, hotspot.get("Ssid").getAsString());
            assertEquals(AppTestSupport.HARBOUR_LAT, hotspot.get("Latitude").getAsDouble(), 1e-6);
            assertEquals(AppTestSupport.HARBOUR_LNG, hotspot.get("Longitude").getAsDouble(), 1e-6);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void failedInternetCheckOnIpassNetworkGoesToLogin() throws Exception {
        ConnectionManager manager = startApp();
        amIOn.setOnline(false);
        connectAndJoin(manager, IPASS);
        await("logging in", () -> statuses.contains(108));
        assertTrue(amIOn.checks() >= 1);
        assertFalse(statuses.contains(111));
    }

    @Test
    public void failedInternetCheckOnOsJoinedNetworkIsWalledGarden() throws Exception {
        startApp();
        amIOn.setOnline(false);
        wifi.associate(OTHER);
        await("walled garden", () -> statuses.contains(107));
        assertFalse(statuses.contains(111));
        assertEquals(1, (int) connectionTypes.get(statuses.indexOf(107)));
    }

    @Test
    public void disconnectOnLogoutLeavesTheIpassNetwork() throws Exception {
        ConnectionManager manager = startApp();
        connectAndJoin(manager, IPASS);
        await("connected", () -> statuses.contains(111));
        Network2 active = manager.getActiveNetwork();
        assertTrue(((NetworkProfile) active).isIpassNetwork());
        assertTrue(manager.disconnect((NetworkProfile) active));
        await("disconnecting", () -> statuses.contains(123));
        wifi.dropLink();
        await("disconnected", () -> statuses.contains(112));
        await("active network cleared", () -> manager.getActiveNetwork() == null);
    }

    @Test
    public void autoConnectOffJoinsNothingAndOnJoinsTheIpassNetwork() throws Exception {
        app.getSharedPreferences(app.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE)
                .edit().putBoolean(AppPreferences.AUTO_CONNECT, false).commit();
        ConnectionManager manager = startApp();
        wifi.finishScan();
        await("scan seen", () -> manager.getNetworks().getNetworkList().size() == 3);
        idle(300);
        assertNull(wifi.joinRequested());

        assertTrue(manager.enableAutoConnect(true));
        await("auto join", () -> IPASS.equals(wifi.joinRequested()));
        wifi.associate(IPASS);
        await("connected", () -> statuses.contains(111));
        assertEquals(3, (int) connectionTypes.get(statuses.indexOf(111)));
    }

    @Test
    public void suspendedSdkConnectsNothingUntilResumed() throws Exception {
        ConnectionManager manager = startApp();
        SmartConnectManager.suspend();
        assertTrue(SmartConnectManager.isSuspended());
        assertFalse(manager.connect(find(manager, IPASS)));
        // a network the user joins himself is not checked while suspended
        wifi.associate(OTHER);
        await("request blocked", () -> statuses.contains(131));
        assertEquals(0, amIOn.checks());

        SmartConnectManager.resume();
        assertFalse(SmartConnectManager.isSuspended());
        connectAndJoin(manager, IPASS);
        await("connected", () -> statuses.contains(111));
    }

    @Test
    public void pendingConnectionStartsWhenWifiComesUp() throws Exception {
        ConnectionManager manager = startApp();
        NetworkProfile airport = find(manager, IPASS);
        wifi.radioOff();
        idle(100);
        assertTrue(manager.connect(airport));
        assertTrue("the SDK turns Wi-Fi on", wifi.isRadioOn());
        idle(300);
        assertNull(wifi.joinRequested());
        wifi.radioOn();
        await("pending join", () -> IPASS.equals(wifi.joinRequested()));
        wifi.associate(IPASS);
        await("connected", () -> statuses.contains(111));
    }

    // ---- support ----

    /** Ann logs in through the login screen as the user does, over mobile data. */
    private void logInOverMobileData() {
        wifi.mobileData(true);
        LoginActivity login = AppTestSupport.logIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD, false);
        AppTestSupport.await("logged in", login::isFinishing);
        wifi.mobileData(false);
    }

    /** The last start of this service that the app asked of the device, or null. */
    private Intent started(Class<?> service) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                last = intent;
            }
        }
        return last;
    }

    private void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle(25);
        }
        assertTrue(what + "; statuses " + statuses, condition.call());
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
