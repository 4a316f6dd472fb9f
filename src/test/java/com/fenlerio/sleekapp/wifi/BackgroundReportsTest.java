package com.fenlerio.sleekapp.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;

import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fenlerio.sleekapp.receiver.FiveMinutesAlarmReceiver;
import com.fenlerio.sleekapp.service.WifiService;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** What the app reports in the background: the device's place every five minutes, and a hotspot it connects to. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReportsTest {

    private final WifiTestSupport app = new WifiTestSupport();

    @Before
    public void setUp() throws Exception {
        app.start().logInAndOpenMain();
        WifiTestSupport.locationOn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void fiveMinuteAlarmReportsTheDevicesPlace() {
        // the login screen hands its result to the main screen, which sets the alarm
        app.main.onActivityResult(app.main.REQUEST_LOGIN, Activity.RESULT_OK, null);
        app.settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) WifiTestSupport.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(FiveMinutesAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        app.settle();
        WifiTestSupport.fixAt(WifiTestSupport.HARBOUR_LAT, WifiTestSupport.HARBOUR_LNG);
        WifiTestSupport.await("location report", () -> !app.server.storedLocations(WifiTestSupport.EMAIL).isEmpty());
        JsonObject stored = app.server.storedLocations(WifiTestSupport.EMAIL).get(0);
        assertEquals(WifiTestSupport.HARBOUR_LAT, stored.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(WifiTestSupport.HARBOUR_LNG, stored.get("Longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void connectingToAHotspotReportsIt() {
        // GPS off: the report goes without a place (with GPS on the location library looks the place's address up in a
        // service whose request Robolectric does not copy, so its answer never comes)
        shadowOf((LocationManager) WifiTestSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WifiService monitor = Robolectric.buildService(WifiService.class).create().get();
        // the SDK's status callback: an iPass hotspot found (network type 111)
        monitor.new ConnectionStatusListener().onConnectionStatusChanged(
                111, 0, new NetworkProfile("Sydney Harbour Cafe", "00:11:22:33:44:55", true), 0, 0, null);
        WifiTestSupport.await("hotspot report " + app.server.calls(),
                () -> !app.server.storedHotspots(WifiTestSupport.EMAIL).isEmpty());
        List<JsonObject> stored = app.server.storedHotspots(WifiTestSupport.EMAIL);
        assertEquals(1, stored.size());
        assertEquals("Sydney Harbour Cafe", stored.get(0).get("Ssid").getAsString());
        assertEquals("00:11:22:33:44:55", stored.get(0).get("Bssid").getAsString());
        assertTrue(stored.get(0).get("IsSupported").getAsBoolean());
    }
}
