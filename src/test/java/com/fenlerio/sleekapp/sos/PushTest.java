/*
 * Drives the app's push and alarm handling under Robolectric, with the rule t supplying the main
 * screen. The push helper builds the app's messaging service, hands it a RemoteMessage carrying a
 * notificationType and a message, and then drains the main looper so that posted work runs.
 * Foreground tests open the main screen first, so a push ends as a dialog started from t.main.
 * Background tests call inBackground first, so the same push ends in the notification manager,
 * which notifications reads back. The alarm tests send a broadcast straight to AlarmReceiver.
 */
package com.fenlerio.sleekapp.sos;

import static com.fenlerio.sleekapp.AppTestSupport.app;
import static com.fenlerio.sleekapp.AppTestSupport.findText;
import static com.fenlerio.sleekapp.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlerio.sleekapp.AppTestSupport;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity3;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity4;
import com.fenlerio.sleekapp.fcm.MyFirebaseMessagingService;
import com.fenlerio.sleekapp.receiver.AlarmReceiver;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pushes, with the test playing Firebase's part (a RemoteMessage handed to the app's messaging service): in the
 * foreground they open the SOS dialogs, in the background they post a notification; and the pass-start alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AppTestSupport t = new AppTestSupport();

    /** Firebase's part: the message reaches the app's messaging service. */
    private static void push(String type, String message) {
        // A fresh service is built for each push, and create() runs its onCreate before any
        // message arrives, as the system would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Only two data keys are set: notificationType picks the kind of push, and message is the
        // text the tests later look for on screen or in the notification.
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("notificationType", type).addData("message", message).build());
        // This runs whatever the service posted to the main thread, such as starting a dialog
        // activity, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager)
                app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The list is read fresh on each call, so it also holds notifications posted after an
        // earlier read.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushesInTheForegroundOpenTheAlertOrTheEmergencyDialog() {
        // With the main screen open, both pushes below end as dialogs started from t.main and not
        // as notifications.
        t.openMain();
        push("10", "Roads around Lekki are closed today.");
        // As these tests use it, type 10 opens DialogActivity3 with the message as its text, and
        // type 20 opens DialogActivity4.
        DialogActivity3 alert = open(t.main, DialogActivity3.class);
        assertNotNull(findText(alert.getWindow().getDecorView(), "Roads around Lekki are closed today."));

        push("20", "Flooding near you: are you safe?");
        DialogActivity4 emergency = open(t.main, DialogActivity4.class);
        assertNotNull(findText(emergency.getWindow().getDecorView(), "Flooding near you: are you safe?"));
        // The emergency dialog shows the update-status string along with the message.
        assertNotNull(findText(emergency.getWindow().getDecorView(), emergency.getString(R.string.update_sos_status)));
    }

    /** The app's process in the background (cached), as when no screen of it is shown. */
    private static void inBackground() {
        // This is one process entry named after the package, with pid 1. Making it the only listed
        // process, with IMPORTANCE_CACHED, is how the test puts the app in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, new String[]{app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushInTheBackgroundPostsANotification() {
        // The background state is set before the push, because the push is handled in full within
        // push().
        inBackground();
        push("20", "Flooding near you: are you safe?");

        // Exactly one notification is expected, because nothing else posts one in this test.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Flooding near you: are you safe?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The title is one of the app's string resources and is not taken from the message.
        assertEquals(app().getString(R.string.chubb), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void passStartAlarmPostsTheNotification() {
        // The broadcast goes straight to AlarmReceiver, as a fired alarm would send it, and idling
        // the looper lets the receiver finish before the checks.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications().size());
        assertEquals(app().getString(R.string.pass_start_msg),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A content intent must be set, so that tapping the notification leads somewhere.
        assertTrue(notifications().get(0).contentIntent != null);
    }

    @Test
    public void alertPushAfterTheAppsOwnNotificationIsPostedOnAHighImportanceChannel() {
        // The alarm's notification is posted first. The later push must still land on a
        // high-importance channel, whatever channel the earlier post used.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        inBackground();
        push("20", "Flooding near you: are you safe?");

        // There are two notifications, so the alert is found by its text rather than by its
        // position.
        assertEquals(2, notifications().size());
        Notification alert = notifications().stream().filter(n -> "Flooding near you: are you safe?".equals(
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the id the notification carries. If no channel with that id
        // existed, getNotificationChannel would return null and this line would fail.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(alert.getChannelId()).getImportance());
    }
}
