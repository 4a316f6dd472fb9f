// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps,
// replaced here because the served MapFragment never calls back without Play services).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The image is ignored, unlike in the Maps SDK.
        return new BitmapDescriptor();
    }

    private BitmapDescriptorFactory() {
    }
}
