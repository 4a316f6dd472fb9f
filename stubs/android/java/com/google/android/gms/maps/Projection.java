// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, replaced here because
// the served MapFragment never calls back without Play services): the map's visible area for a
// camera position and view size, in Web Mercator with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Unlike the Maps SDK's Projection, this stub has no toScreenLocation or fromScreenLocation; it
 * only holds the visible region worked out once when it is built.
 */
public final class Projection {

    static final double TILE_SIZE_DP = 256.0D;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double worldSize = TILE_SIZE_DP * density * Math.pow(2, camera.zoom);
        double halfWidth = widthPx / 2.0D / worldSize;
        double halfHeight = heightPx / 2.0D / worldSize;
        double centerX = worldX(camera.target.longitude);
        double centerY = worldY(camera.target.latitude);
        LatLng nearLeft = toLatLng(centerX - halfWidth, centerY + halfHeight);
        LatLng farRight = toLatLng(centerX + halfWidth, centerY - halfHeight);
        LatLngBounds bounds = halfWidth >= 0.5D
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180.0D), new LatLng(farRight.latitude, 179.999999D))
                : new LatLngBounds(nearLeft, farRight);
        visibleRegion = new VisibleRegion(bounds);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0D) / 360.0D;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999D, Math.min(0.9999D, sin));
        return 0.5D - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng toLatLng(double x, double y) {
        double longitude = x * 360.0D - 180.0D;
        double latitude = 90.0D - 360.0D * Math.atan(Math.exp((y - 0.5D) * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, longitude);
    }
}
