/*
 * Turns a Message carrying coordinates into a LatLngListener callback, run on the thread whose
 * Looper this handler is bound to.
 */
package com.fenlerio.sleekapp.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LocationHandler extends Handler {

    private LatLngListener listener;

    public LocationHandler(LatLngListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        double dLatitude = 0;
        double dLongitude = 0;
        // Only what == 1 reads "lat" and "long" from the data bundle; any other what still calls
        // the listener, with 0 and 0.
        switch (msg.what) {
            case 1:
                Bundle bundle = msg.getData();
                dLatitude = bundle.getDouble("lat");
                dLongitude = bundle.getDouble("long");

        }

        listener.provideLatLng(dLatitude, dLongitude);
    }

    public interface LatLngListener{
        public void provideLatLng(double latitude, double longitude);
    }
}
