// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, replaced here
// because the served MapFragment never calls back without Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
