/*
 * Runs hotspot logins through GisPortalServer: good and wrong credentials, a captcha portal, an
 * in-flight FLT1 hotspot with a captcha screen, pre-auth conditions choosing GIS, and Devicescape
 * failing on a page without a click-through form. setUp resets the SDK, stores the account
 * credentials in ActivationSettings and adds the PortalNet access point. Each test starts its
 * portal and seeds a profile, through connect, joinInflight or directly, and join then initializes
 * the facade, registers the status listener, connects and associates. Statuses are kept as
 * status/reason pairs that has and await read, while await drives the main looper until a
 * condition holds. tearDown stops the portal, so every test must set portal.
 */
package com.sollevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.connection.ConnectionListeners;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.Network2;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.sollevel.SdkTestSupport;
import com.sollevel.auth.devicescape.DevicescapeManager;
import com.sollevel.config.ActivationSettings;
import com.sollevel.conn.wlan.WlanNetwork;
import com.smcui.captcha.CaptchaActivity;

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
import org.robolectric.annotation.Config;

import stubs.portal.GisPortalServer;
import stubs.wifi.WifiHost;

/**
 * Hotspot logins through a GIS captive portal, driven as the app drives the SDK: the facade's
 * connect and disconnect, Robolectric's Wi-Fi stack (WifiHost), and the connection engine that finds
 * the portal with its internet check (the profile's AmIOn URL, served by the portal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GisPortalLoginTest {

    private static final String SSID = "PortalNet";
    /**
     * The user and domain that setUp stores combine into this NAI, which the portal checks and
     * reports as its last user.
     */
    private static final String NAI = "alice@example.com";

    private Application app;
    /**
     * This is set per test by a helper or by the test itself, and tearDown relies on it.
     */
    private GisPortalServer portal;
    private WifiHost wifi;
    /** Status code and reason code of each status the facade reported. */
    private final List<int[]> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Restart must come before the credentials are written, since ActivationSettings' instance
        // is one of the singletons restart clears.
        SdkTestSupport.restart();
        ActivationSettings.getInstance(app).setCredentials("", "alice", "example.com", false);
        ActivationSettings.getInstance(app).setPassword("s3cret");
        // The BSSID here must equal the one in join's NetworkProfile.
        wifi = new WifiHost(app).addAccessPoint(SSID, "02:00:00:00:01:0a", "[ESS]", -50);
    }

    @After
    public void tearDown() {
        // Every test assigns portal, directly or through connect or joinInflight, so it is set
        // here.
        portal.stop();
    }

    @Test
    public void goodCredentialsConnectAndLogoffLogsOut() throws Exception {
        // An empty pre-auth leaves the directory with only the GIS record.
        ConnectionManager manager = connect(new GisPortalServer(NAI, "s3cret", false), "");
        await("connected", () -> has(111, 17050));
        assertTrue(portal.isOnline());
        assertEquals(NAI, portal.lastUser());

        // Disconnecting the active profile makes the engine log off at the portal; statuses 110
        // and 130 must both appear before the link is dropped.
        assertTrue(manager.disconnect((NetworkProfile) manager.getActiveNetwork()));
        await("logged out", () -> has(110, 0));
        assertTrue(has(130, 0));
        assertEquals(1, portal.logoffs());
        assertFalse(portal.isOnline());
        // Only dropping the link brings the status the test labels disconnected (112).
        wifi.dropLink();
        await("disconnected", () -> has(112, 0));
    }

    @Test
    public void wrongPasswordFailsWith17100AndStaysInLoginFailed() throws Exception {
        // The portal expects "other" as the password, so the stored password fails.
        connect(new GisPortalServer(NAI, "other", false), "");
        await("login failed", () -> has(129, 17100));
        // The engine must remain in LoginFailedState after exactly one login request reached the
        // portal.
        assertEquals("LoginFailedState", engine().getCurrentState().getName());
        assertEquals(1, portal.logins());
        assertFalse(portal.isOnline());
        assertFalse(has(111, 17050));
    }

    @Test
    public void captchaPortalWaitsForTheCaptchaThenConnects() throws Exception {
        // The third argument makes the portal require a captcha before the login completes.
        connect(new GisPortalServer(NAI, "s3cret", true), "");
        await("captcha pending", () -> has(115, 0));
        assertEquals("LoggingInState", engine().getCurrentState().getName());
        // The 2.5 s wait shows that the portal does not go online while the captcha is unsolved.
        Thread.sleep(2500);
        assertFalse(portal.isOnline());

        // Solving the captcha lets the pending login finish; 118 must have been reported, and
        // still only one login reaches the portal.
        portal.solveCaptcha();
        await("connected", () -> has(111, 17050));
        assertTrue(has(118, 0));
        assertEquals(1, portal.logins());
    }

    @Test
    public void inflightLoginShowsTheCaptchaScreenAndConnectsOnItsResult() throws Exception {
        // The FLT1 join ends in the captcha screen's intent, and no login reaches the portal until
        // the screen is answered.
        Intent intent = joinInflight();
        assertEquals(CaptchaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SSID, intent.getStringExtra(CaptchaActivity.EXTRA_SSID));
        assertEquals("HumanVerifyState", engine().getCurrentState().getName());
        assertEquals(0, portal.logins());

        // Child 1 of the screen's root layout is the verify button and child 2 is cancel; the text
        // assertions guard these positions.
        Button verify = captchaButton(intent, 1);
        assertEquals("I am not a robot", verify.getText().toString());
        verify.performClick();
        // The expected reason here is 26050, not the 17050 the GIS tests wait for.
        await("connected", () -> has(111, 26050));
        assertEquals(1, portal.logins());
        assertEquals(NAI, portal.lastUser());
        assertTrue(portal.isOnline());
    }

    @Test
    public void inflightLoginFailsWhenTheCaptchaIsCancelled() throws Exception {
        Button cancel = captchaButton(joinInflight(), 2);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        // Cancelling must fail with reason 26006 before any login request reaches the portal.
        await("login failed", () -> has(129, 26006));
        assertEquals(0, portal.logins());
        assertFalse(portal.isOnline());
    }

    @Test
    public void preAuthConditionsOnThePortalPageChooseGis() throws Exception {
        // the directory also has a Devicescape record, tried first (priority 1) unless pre-auth says GIS
        String preAuth = "<preAuth>"
                + "<condition name=\"terms\" type=\"regex\" value=\"Accept the terms\"/>"
                + "<condition name=\"loginForm\" type=\"xpath\" expression=\"//form[@id='login']\" state=\"exists\"/>"
                + "<condition name=\"welcome\" type=\"regex\" value=\"Welcome to FreeNet\"/>"
                + "<network ssid=\"" + SSID + "\" probeResponse=\"true\" loginDomain=\"\">"
                + "<action passCriteria=\"welcome\" command=\"showNotification\" value=\"Accept the terms\""
                + " nextCommand=\"stayAssociatedToNetwork\"/>"
                + "<action passCriteria=\"terms.AND.loginForm\" command=\"useAuth\" value=\"GIS\"/>"
                + "</network></preAuth>";
        connect(new GisPortalServer(NAI, "s3cret", false), preAuth);
        await("connected", () -> has(111, 17050));
        WlanNetwork network = engine().getActiveNetwork();
        assertEquals("useAuth", network.getPreAuthAction().details.command);
        // Both directory records remain, but the first (DS) is disabled by the useAuth action
        // chosen from the portal page.
        assertEquals(2, network.getAuthRecords().size());
        assertFalse(network.getAuthRecords().get(0).isEnabled());
        assertEquals(1, portal.logins());
    }

    @Test
    public void devicescapeFailsOnAPortalPageThatIsNoClickThroughForm() throws Exception {
        // as a successful activation whose Devicescape registration was OK
        new DevicescapeManager(app).setDSRegistered(true);
        // Seeded directly rather than through connect, so the directory has only a DS record and
        // no policy file is written.
        portal = new GisPortalServer(NAI, "s3cret", false);
        SdkTestSupport.seedProfile(app, "<amIOn url=\"" + portal.start() + "\"/>", null,
                "<directory><network ssid=\"" + SSID + "\" priority=\"1\" authMethod=\"DS\" securityMode=\"1\"/></directory>");
        join();
        await("login failed", () -> has(129, 18100));
        // has(111, 0) matches 111 with any reason, so no status 111 at all may appear.
        assertFalse(has(111, 0));
        assertEquals(0, portal.logins());
        assertFalse(portal.isOnline());
    }

    // ---- support ----

    /** Seeds the profile for the portal, then connects the app to the hotspot and lets the device join it. */
    private ConnectionManager connect(GisPortalServer server, String preAuth) throws Exception {
        portal = server;
        String amIOnUrl = portal.start();
        // The DS record is added only with pre-auth, so the pre-auth action has a record to
        // disable; GIS is always at priority 2.
        String ds = preAuth.isEmpty() ? "" : "<network ssid=\"" + SSID + "\" priority=\"1\" authMethod=\"DS\" securityMode=\"1\"/>";
        SdkTestSupport.seedProfile(app, "<amIOn url=\"" + amIOnUrl + "\"/>" + preAuth,
                "<policy><network ssid=\"" + SSID + "\" allowInsecureLogin=\"true\"/></policy>",
                "<directory>" + ds + "<network ssid=\"" + SSID + "\" priority=\"2\" authMethod=\"GIS\" securityMode=\"1\"/></directory>");
        return join();
    }

    /**
     * Joins an in-flight (FLT1) hotspot whose policy names the portal's activate-device and
     * auth-check URLs, and returns the captcha screen's intent once it is started.
     */
    private Intent joinInflight() throws Exception {
        portal = new GisPortalServer(NAI, "s3cret", false);
        String amIOnUrl = portal.start();
        SdkTestSupport.seedProfile(app, "<amIOn url=\"" + amIOnUrl + "\"/>",
                "<policy><network ssid=\"" + SSID + "\"><inflightUrl name=\"activateDevice\" url=\"" + portal.activateUrl()
                        + "\"/><inflightUrl name=\"authCheck\" url=\"" + portal.authCheckUrl() + "\"/></network></policy>",
                "<directory><network ssid=\"" + SSID + "\" priority=\"1\" authMethod=\"FLT1\" securityMode=\"1\"/></directory>");
        join();
        // The engine starts CaptchaActivity through the application, so the started-activity queue
        // is polled instead of the statuses.
        await("captcha screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // peek only looked at the intent, while getNextStartedActivity takes it off the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The button at this place on the captcha screen started by the intent. */
    private static Button captchaButton(Intent intent, int index) {
        // Builds the screen with the intent and takes the child at index from the first view under
        // the content frame, so this depends on the screen's layout order.
        CaptchaActivity screen = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        return (Button) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** Connects the app to the hotspot of the seeded profile and lets the device join it. */
    private ConnectionManager join() throws Exception {
        // Initializing after seeding lets the engine start from the seeded profile.
        SmartConnectManager.initialize("sdk-key", app);
        ConnectionManager manager = SmartConnectManager.getConnectionManager();
        manager.registerConnectionStatusListener(new ConnectionListeners.ConnectionStatusListener() {
            @Override
            public void onConnectionStatusChanged(int statusCode, int connectionType, Network2 network,
                                                  int errorCode, int reasonCode, Object payload) {
                // Both codes are stored so has can match a reason or ignore it.
                statuses.add(new int[] {statusCode, reasonCode});
            }
        });
        wifi.finishScan();
        assertTrue(manager.connect(new NetworkProfile(SSID, "02:00:00:00:01:0a", true)));
        // Association waits for the engine's join request, so WifiHost is not associated before
        // the engine asks.
        await("join asked", () -> SSID.equals(wifi.joinRequested()));
        wifi.associate(SSID);
        return manager;
    }

    private boolean has(int status, int reason) {
        for (int[] s : statuses) {
            // A reason of 0 acts as a wildcard, so has(129, 0) matches 129 with any reason, and
            // reason 0 itself can never be asserted.
            if (s[0] == status && (reason == 0 || s[1] == reason)) {
                return true;
            }
        }
        return false;
    }

    private com.sollevel.conn.ConnectionManager engine() {
        // The SDK engine behind the facade, read for its current state and active network.
        return com.sollevel.conn.ConnectionManager.getInstance(app);
    }

    private void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls up to 600 turns of 25 ms, about 15 s, and the loop itself never fails.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs tasks posted by the last change before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder seen = new StringBuilder();
        for (int[] s : statuses) {
            seen.append(s[0]).append('/').append(s[1]).append(' ');
        }
        // On failure the message lists every status seen, such as "129/17100 ", to show how far
        // the engine got.
        assertTrue(what + "; statuses " + seen, condition.call());
    }
}
