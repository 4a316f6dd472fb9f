/*
 * Converts the platform fix into the app's Location model, stamps it with two timestamps from
 * DateUtils in the same pattern, and works through state held on the application object: the
 * shared locationList queue, its persisted copy and the send call. Because the queue is saved
 * before it is sent, the stored queue is always at least as current as the one being sent.
 */
package com.fenlerio.sleekapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.Location;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * Fired every five minutes by the alarm that UNWifiApp.startLocationUpdates sets for a logged-in
 * user. Takes one location fix, queues it with the fixes not sent yet and sends the queue.
 */
public class FiveMinutesAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final UNWifiApp app = (UNWifiApp) context.getApplicationContext();
        // The callback runs only when a fix arrives; if none does, this tick adds nothing and the
        // queue is not sent.
        SmartLocation.with(app).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(android.location.Location fix) {
                Location location = new Location();
                location.setLatitude(fix.getLatitude());
                location.setLongitude(fix.getLongitude());
                location.setAltitude(fix.getAltitude());
                // Bearing, altitude and speed read 0 when the fix carries none of them.
                location.setCourse(fix.getBearing());
                location.setSpeed(fix.getSpeed());
                location.setLocationDate(DateUtils.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss"));
                location.setLocationDateUtc(DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss"));

                // The queue also holds the unsent fixes UNWifiApp loaded at start; it is stored so
                // nothing is lost if sending fails, and sendLocationData clears it once accepted.
                app.locationList.add(location);
                AppPreferences.saveLocationData(app, app.locationList);
                app.sendLocationData(app);
            }
        });
    }
}
