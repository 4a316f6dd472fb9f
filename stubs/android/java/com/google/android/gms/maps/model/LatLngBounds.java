// Stand-in for com.google.android.gms.maps.model.LatLngBounds (play-services-maps, replaced here
// because the served MapFragment never calls back without Play services): a lat/lng rectangle,
// which may cross the 180th meridian.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps SDK class, there is no including method, so bounds can only be grown through
 * Builder.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2.0D;
        double east = northeast.longitude;
        double west = southwest.longitude;
        if (west > east) {
            east += 360.0D;
        }
        return new LatLng(latitude, (east + west) / 2.0D);
    }

    /** Whether the longitude lies from west eastwards to east (the span may cross the 180th meridian). */
    private static boolean containsLongitude(double west, double east, double longitude) {
        return west <= east
                ? west <= longitude && longitude <= east
                : west <= longitude || longitude <= east;
    }

    /**
     * Grows the smallest bounds holding every included point, going round the globe whichever
     * way is shorter.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double longitude = point.longitude;
            if (Double.isNaN(west)) {
                west = longitude;
                east = longitude;
            } else if (!containsLongitude(west, east, longitude)) {
                if (((west - longitude) + 360.0D) % 360.0D < ((longitude - east) + 360.0D) % 360.0D) {
                    west = longitude;
                } else {
                    east = longitude;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
