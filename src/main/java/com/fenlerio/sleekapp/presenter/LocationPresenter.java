/*
 * Obtains one location fix for an attached view after checking device state, and reports each
 * outcome through a different view callback. setView must be called first.
 */
package com.fenlerio.sleekapp.presenter;

import android.location.Location;

import com.fenlerio.sleekapp.view.LocationView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class LocationPresenter {
    private LocationView view;

    LocationPresenter() {
    }

    public void onStop() {

    }

    public void setView(LocationView view) {
        this.view = view;
    }

    /**
     * preparingLocation is always signalled first. Disabled location services win over a missing
     * GPS, so a device with both off gets only unableToGetLocation. A single fix is requested only
     * when both checks pass, and it is delivered later to updateLocation.
     */
    public void startOneFixLocationUpdates() {
        view.preparingLocation();
        if (SmartLocation
                .with(view.getCurrentActivity())
                .location()
                .state()
                .locationServicesEnabled() == false) {
            view.unableToGetLocation();
        } else if (SmartLocation
                .with(view.getCurrentActivity())
                .location()
                .state()
                .isGpsAvailable() == false) {
            view.gpsNotEnabled();
        } else {
            SmartLocation.with(view.getCurrentActivity()).location()
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            view.updateLocation(location);
                        }
                    });
        }
    }
}
