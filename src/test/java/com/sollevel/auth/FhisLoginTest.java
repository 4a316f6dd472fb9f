/*
 * Runs two end-to-end hotspot logins against FhisPortalServer, one through FHIS and one through
 * Devicescape. Each checks that the expected status appeared, that the portal saw exactly one
 * accept, and that it is online. Both tests share connect, which resets the SDK, adds the FreeNet
 * access point to WifiHost, and seeds the profile with the portal's am-I-on URL, the given policy
 * and a directory record naming the auth method. connect then initializes the facade, records each
 * status as "status/reason", and drives the join in two polling phases on the main looper. The
 * portal is stopped only after connect returns.
 */
package com.sollevel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.connection.ConnectionListeners;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.Network2;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.sollevel.SdkTestSupport;
import com.sollevel.auth.devicescape.DevicescapeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.portal.FhisPortalServer;
import stubs.wifi.WifiHost;

/**
 * Logins to a hotspot with a click-through landing page (FhisPortalServer) through the whole engine, as the app
 * drives it: the facade's connect, Robolectric's Wi-Fi stack (WifiHost), and FHIS with the FHIS data of the
 * hotspot from the profile's policy, or Devicescape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FhisLoginTest {

    /**
     * One SSID ties together the access point, policy, directory record and NetworkProfile used by
     * connect.
     */
    private static final String SSID = "FreeNet";

    @Test
    public void landingPageMatchedByThePolicysFhisDataLogsInWithItsAction() throws Exception {
        FhisPortalServer portal = new FhisPortalServer();
        String amIOnUrl = portal.start();
        // The policy wraps the portal's own FHIS data; the wait ends on a status starting
        // "111/22000".
        List<String> statuses = connect(amIOnUrl, "<fhisConfig>" + portal.fhisData() + "</fhisConfig>", "FHIS", "111/22000");
        portal.stop();
        assertTrue("statuses " + statuses, statuses.contains("111/22000"));
        assertEquals(1, portal.accepts());
        assertTrue(portal.isOnline());
    }

    @Test
    public void devicescapeSubmitsTheClickThroughLandingPage() throws Exception {
        FhisPortalServer portal = new FhisPortalServer();
        String amIOnUrl = portal.start();
        // as a successful activation whose Devicescape registration was OK
        new DevicescapeManager(RuntimeEnvironment.getApplication()).setDSRegistered(true);
        // An empty policy leaves the hotspot without FHIS data, so the DS directory record drives
        // this login.
        List<String> statuses = connect(amIOnUrl, "", "DS", "111/18050");
        portal.stop();
        assertTrue("statuses " + statuses, statuses.contains("111/18050"));
        assertEquals(1, portal.accepts());
        assertTrue(portal.isOnline());
    }

    /** Seeds the hotspot with this policy and auth method, connects to it and waits for a status starting with until. */
    private List<String> connect(String amIOnUrl, String policy, String authMethod, String until) throws Exception {
        // Restart comes first, so the seeded profile and the facade are built for this test's
        // Application and not an earlier one.
        SdkTestSupport.restart();
        Application app = RuntimeEnvironment.getApplication();
        WifiHost wifi = new WifiHost(app).addAccessPoint(SSID, "02:00:00:00:02:0a", "[ESS]", -50);
        SdkTestSupport.seedProfile(app, "<amIOn url=\"" + amIOnUrl + "\"/>",
                "<policy><network ssid=\"" + SSID + "\">" + policy + "</network></policy>",
                "<directory><network ssid=\"" + SSID + "\" priority=\"1\" authMethod=\"" + authMethod + "\" securityMode=\"1\"/></directory>");

        SmartConnectManager.initialize("sdk-key", app);
        ConnectionManager manager = SmartConnectManager.getConnectionManager();
        // CopyOnWriteArrayList lets the listener add entries while the polling loops below read
        // the list.
        final List<String> statuses = new CopyOnWriteArrayList<>();
        manager.registerConnectionStatusListener(new ConnectionListeners.ConnectionStatusListener() {
            @Override
            public void onConnectionStatusChanged(int statusCode, int connectionType, Network2 network,
                                                  int errorCode, int reasonCode, Object payload) {
                // Entries look like "111/22000", which is what the until prefix is matched
                // against.
                statuses.add(statusCode + "/" + reasonCode);
            }
        });
        // The scan finishes before connect so the engine can see the access point.
        wifi.finishScan();
        assertTrue(manager.connect(new NetworkProfile(SSID, "02:00:00:00:02:0a", true)));
        // Polls up to 600 times at 25 ms, about 15 s, running main-looper tasks each turn until
        // WifiHost reports a join request for the SSID; a timeout does not fail here and
        // association follows either way.
        for (int i = 0; i < 600 && !SSID.equals(wifi.joinRequested()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Completes the join that the engine asked WifiHost for.
        wifi.associate(SSID);
        // Waits up to 1200 turns, about 30 s, for a status with the until prefix; on timeout the
        // statuses so far are returned and the caller's assertion prints them.
        for (int i = 0; i < 1200 && statuses.stream().noneMatch(s -> s.startsWith(until)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return statuses;
    }
}
