// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, replaced
// here because the served MapFragment never calls back without Play services): a marker image,
// which the map does not draw, so it keeps no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
