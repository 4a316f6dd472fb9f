/*
 * Location contract without loading calls: progress, a location fix, GPS disabled, or no location
 * found.
 */
package com.fenlerio.sleekapp.view;

import android.location.Location;

public interface LocationView extends ActivityCallbacks {

    void preparingLocation();

    void updateLocation(Location location);

    void gpsNotEnabled();

    void unableToGetLocation();
}
