/*
 * Turns incoming Firebase data messages into SOS alerts for the user. onMessageReceived reads the
 * notificationType and message entries from the payload and asks UNWifiApp whether the app is in
 * the background. In the foreground it sends an in-process SOS_BROADCAST intent to the running
 * screens; in the background it calls generatePush, which makes sure a high-importance channel
 * exists on Android O and later and posts a notification whose tap opens MainActivity. Any
 * exception during handling is caught and printed, so a malformed message produces no alert at
 * all.
 */
package com.fenlerio.sleekapp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.activity.MainActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Casts the Application object, so it relies on UNWifiApp being the app's application class.
     */
    private UNWifiApp getWifiApp() {
        return (UNWifiApp) getApplication();
    }

    public void generatePush(String title, String message) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Alerts get their own channel: UNWifiApp.generatePush makes the shared one at minimum
        // importance, and an existing channel's importance can never be raised.
        String CHANNEL_ID = getString(R.string.chubb_notification_channel_id) + "_alerts";

        // Channels exist only from Android O, and NotificationCompat ignores the channel id on
        // older versions. Creating a channel again with the same id each time is allowed, so no
        // existence check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity and clears any activities above an existing instance.
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_1)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setColor(ContextCompat.getColor(getBaseContext(), R.color.chubb_pink))
                        .setContentIntent(pendingIntent);

        //Setting the notification Id
        int notificationId = 1;

        // With the fixed id 1, each new alert replaces the one already shown instead of stacking.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (remoteMessage.getData() != null) {
                final Map<String, String> pushData = remoteMessage.getData();
                String notificationType = pushData.get("notificationType");
                // A missing notificationType makes equals throw; the catch below swallows it, so
                // neither a broadcast nor a notification happens. The value "10" sets the
                // general_alert extra, and every other value sets emergency_alert.
                if (notificationType.equals("10")) {
                    if (!getWifiApp().isAppIsInBackground(this)) {
                        // The broadcast only reaches receivers registered in this process with
                        // LocalBroadcastManager, and in this case no system notification is
                        // posted.
                        Intent intent = new Intent("SOS_BROADCAST");
                        intent.putExtra("general_alert", true);
                        intent.putExtra("message", pushData.get("message"));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        // Both notification types post the same title resource, so in the
                        // background the two kinds cannot be told apart.
                        generatePush(getString(R.string.chubb), pushData.get("message"));
                    }
                } else {
                    if (!getWifiApp().isAppIsInBackground(this)) {
                        Intent intent = new Intent("SOS_BROADCAST");
                        intent.putExtra("emergency_alert", true);
                        intent.putExtra("message", pushData.get("message"));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        generatePush(getString(R.string.chubb), pushData.get("message"));
                    }
                }
            }
        } catch (Exception e) {
            // The exception is printed and dropped, so the sender gets no sign that the alert was
            // lost.
            e.printStackTrace();
        }
    }
}
