/*
 * Turns a free-text address into coordinates with Android's Geocoder off the calling thread and
 * reports the outcome to a caller-supplied Handler as a Message.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationGeocoder {
    //Geocodes the given address on a background thread and posts the result to the handler
    public static void getAddressFromLocation (final String locationAddress,
                                        final Context context, final Handler handler) {
        // Geocoder lookups can block on I/O, so the lookup runs on its own thread and the result
        // reaches the caller only through the Handler.
        Thread thread = new Thread() {
            @Override public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                Address address = null;
                try {
                    // At most one match is requested, and only that first match is used.
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        sb.append(address.getLatitude()).append("\n");
                        sb.append(address.getLongitude()).append("\n");
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    // The finally block sends a message whether the lookup succeeded, found
                    // nothing or threw an IOException.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    // Both outcomes use what 1, so the receiver tells them apart by the bundle:
                    // success carries "lat" and "long" doubles, and otherwise only an "address"
                    // entry is set.
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        if (address != null) {
                            bundle.putDouble("lat", address.getLatitude());
                            bundle.putDouble("long", address.getLongitude());
                        }
                        message.setData(bundle);
                    } else {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
