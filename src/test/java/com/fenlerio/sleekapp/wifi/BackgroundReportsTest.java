/*
 * Checks the five-minute location report from start to finish. The main screen, given a successful
 * login result, schedules a repeating alarm for FiveMinutesAlarmReceiver. The test fires that
 * alarm, gives a location fix and waits for the test server to store it. setUp logs in through the
 * rule with its true option and turns location on before any test step.
 */
package com.fenlerio.sleekapp.wifi;

import static com.fenlerio.sleekapp.AppTestSupport.EMAIL;
import static com.fenlerio.sleekapp.AppTestSupport.HARBOUR_LAT;
import static com.fenlerio.sleekapp.AppTestSupport.HARBOUR_LNG;
import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.await;
import static com.fenlerio.sleekapp.AppTestSupport.fixAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.receiver.FiveMinutesAlarmReceiver;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** What the app reports in the background: the device's place every five minutes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReportsTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        t.logInAndOpenMain(true);
        AppTestSupport.locationOn();
    }

    @Test
    public void fiveMinuteAlarmReportsTheDevicesPlace() {
        // the login screen hands its result to the main screen, which sets the alarm
        t.main.onActivityResult(t.main.REQUEST_LOGIN, Activity.RESULT_OK, null);
        // settle runs the main-thread work that onActivityResult queued, including setting the
        // alarm.
        t.settle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the soonest alarm without removing it, so fireAlarm can
        // still use it below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(FiveMinutesAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // 5 * 60 * 1000 is 300000 ms, which is five minutes as the repeat interval.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        t.settle();
        // The fix is set after the alarm fires, and await polls until the server holds at least
        // one stored location.
        fixAt(HARBOUR_LAT, HARBOUR_LNG);
        await("location report", () -> !t.server.storedLocations(EMAIL).isEmpty());
        JsonObject stored = t.server.storedLocations(EMAIL).get(0);
        // The coordinates must match to within 1e-6 degrees.
        assertEquals(HARBOUR_LAT, stored.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(HARBOUR_LNG, stored.get("Longitude").getAsDouble(), 1e-6);
    }
}
