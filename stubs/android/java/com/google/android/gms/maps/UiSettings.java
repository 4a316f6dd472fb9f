// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, replaced here because
// the served MapFragment never calls back without Play services): the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /** The map has no toolbar to show or hide. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
