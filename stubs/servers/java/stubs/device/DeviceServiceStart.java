/*
 * Stand-in for the device's start of a service: the service gets the intent as the system hands it over, a copy made
 * through a Parcel, since on a device startService goes through the activity manager. Robolectric's ShadowContextImpl
 * keeps the caller's own Intent object, so an extra that the caller empties after startService reaches the service
 * empty: smartlocation's AndroidGeocodingProvider clears the locations it asked to reverse-geocode right after.
 */
package stubs.device;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceServiceStart extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        try {
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return super.startService(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
