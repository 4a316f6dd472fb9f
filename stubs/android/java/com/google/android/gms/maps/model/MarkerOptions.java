// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, replaced here
// because the served MapFragment never calls back without Play services): what GoogleMap.addMarker
// builds a marker from. The map draws nothing, so only the position is kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * This, title and snippet discard their argument, whereas the Maps SDK keeps each.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
