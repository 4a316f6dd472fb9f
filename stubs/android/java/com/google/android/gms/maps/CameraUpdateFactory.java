// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, replaced here
// because the served MapFragment never calls back without Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit inside the map less the
     * padding (pixels) on every side. Like the real one, it needs the map to have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                int width = map.getWidth();
                int height = map.getHeight();
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0D;
                }
                double spanX = east - west;
                double spanY = Projection.worldY(bounds.southwest.latitude)
                        - Projection.worldY(bounds.northeast.latitude);
                float density = map.getDensity();
                // A padding of half the width or height or more leaves no room. At zero, log gives
                // negative infinity and the zoom clamps to MIN_ZOOM; below zero, it gives NaN,
                // which Math.min and Math.max pass on. The library instead throws
                // IllegalStateException when the view is too small after padding.
                double fitX = (width - 2 * padding) / density / Projection.TILE_SIZE_DP / spanX;
                double fitY = (height - 2 * padding) / density / Projection.TILE_SIZE_DP / spanY;
                float zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
                zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        });
    }

    private CameraUpdateFactory() {
    }
}
