// Stand-in for com.google.android.gms.maps.MapFragment (play-services-maps, replaced here because
// the served one never calls back without Play services): a framework fragment whose view is a
// blank map surface and whose getMapAsync hands over the fragment's one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(229, 227, 223));
        return mapView;
    }

    /**
     * Calls back on the main thread, after the current work there, with the same map on every
     * call, so markers, camera and listeners set earlier are still on it.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check here; the library's getMapAsync throws
        // IllegalStateException off the main thread, while this stub posts from any thread.
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
