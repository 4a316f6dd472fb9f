/*
 * Callbacks reporting whether location updates can be received, each new Location, and that GPS is
 * off.
 */
package com.fenlerio.sleekapp.utils.location;

import android.location.Location;

public interface LocationUpdateListener {

    public void canReceiveLocationUpdates();

    public void cannotReceiveLocationUpdates();

    public void updateLocation(Location location);

    public void gpsNotEnabled();

}
