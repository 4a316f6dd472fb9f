// Stand-in for com.google.android.gms.maps.model.VisibleRegion (play-services-maps, replaced here
// because the served MapFragment never calls back without Play services): the area the map shows.
package com.google.android.gms.maps.model;

/**
 * Holds only latLngBounds; the Maps SDK's VisibleRegion also gives the four corner points.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
