/*
 * Wraps SmartLocation continuous tracking: startUpdates reads the device's location state, reports
 * it through exactly one of three listener callbacks, and only when services and GPS are both on
 * starts forwarding each fix to updateLocation. The running LocationControl is kept so that
 * stopUpdates can end it, and stopUpdates before any successful start does nothing.
 */
package com.fenlerio.sleekapp.utils.location;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.utils.LocationState;

/**
 * Continuous location updates for a LocationUpdateListener until stopUpdates() is called.
 */
public class LocationUpdater {

    private final Context context;
    private final LocationUpdateListener listener;
    /**
     * Null until startUpdates has reached the tracking branch.
     */
    private SmartLocation.LocationControl locationControl;

    public LocationUpdater(Context context, LocationUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks the device state first, in the order LocationPresenter uses: location services off
     * means no updates can come, GPS off is reported as such. Otherwise the listener is told updates
     * can be received, and then the updates start, so a listener that stops on that call does not
     * cancel them.
     */
    public void startUpdates() {
        LocationState state = SmartLocation.with(context).location().state();
        if (!state.locationServicesEnabled()) {
            listener.cannotReceiveLocationUpdates();
        } else if (!state.isGpsAvailable()) {
            listener.gpsNotEnabled();
        } else {
            listener.canReceiveLocationUpdates();
            locationControl = SmartLocation.with(context).location().continuous();
            locationControl.start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // Every fix is passed on unfiltered, so the listener keeps getting calls until
                    // stopUpdates.
                    listener.updateLocation(location);
                }
            });
        }
    }

    public void stopUpdates() {
        // Covers the case where tracking never started, e.g. location services were off.
        if (locationControl != null) {
            locationControl.stop();
        }
    }
}
