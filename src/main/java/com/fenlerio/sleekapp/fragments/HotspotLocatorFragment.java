/*
 * Control runs in this order. onCreateView injects and wires the presenters, and onViewCreated
 * finds the MapFragment and requests the map. onMapReady sets up clustering and asks the inherited
 * presenter for a single fix. updateLocation marks that fix and sends the hotspot lookup, and
 * provideHotspotData loads the result into the cluster manager. googleMap and clusterManager are
 * set only in onMapReady, so the location and data callbacks depend on it having run first. The
 * map and the list share one screen, and the two buttons switch between them while keeping their
 * selected state in step.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.home.wifihome.ViewNearByHotspotFragment;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.presenter.HotspotPresenter;
import com.fenlerio.sleekapp.utils.BitmapUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.view.HotspotView;

import java.util.List;

/**
 * Hotspot locator: a clustered map of the Wi-Fi hotspots around the user's location, looked up by
 * hotspotPresenter once a location fix arrives. The list button shows the same search as a list
 * (ViewNearByHotspotFragment) in place of the map.
 */
public class HotspotLocatorFragment extends BaseInjectableFragment implements HotspotView, OnMapReadyCallback, View.OnClickListener {

    /**
     * Search radius in miles; the widest one the nearby list offers.
     */
    private static final double SEARCH_RADIUS_MILES = 3.1;

    /**
     * Package-visible so that HotspotLocatorFragment_MembersInjector can assign it. It stays null
     * until getComponent().inject(this) runs in onCreateView.
     */
    HotspotPresenter hotspotPresenter;
    private MapFragment mapFragment;
    private GoogleMap googleMap;
    private ClusterManager<NearByHotspot> clusterManager;
    private FrameLayout mapButton;
    private FrameLayout listButton;
    private View listContainer;
    /**
     * Set once the ViewNearByHotspotFragment has been committed, so later list taps only switch
     * visibility.
     */
    private boolean listAdded;

    /**
     * Needs mapFragment and the button and container fields, so it is valid only after
     * onViewCreated has set them.
     */
    private void showMapMode() {
        mapButton.setSelected(true);
        listButton.setSelected(false);
        mapFragment.getView().setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
    }

    /**
     * The list fragment is added on first use only, since it starts its own location fix and
     * lookup.
     */
    private void showListMode() {
        listButton.setSelected(true);
        mapButton.setSelected(false);
        mapFragment.getView().setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        if (!listAdded) {
            // replace swaps out whatever the container holds. commit is asynchronous, so the list
            // fragment attaches after this method returns.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.hotspotListContainer, new ViewNearByHotspotFragment())
                    .commit();
            listAdded = true;
        }
    }

    /**
     * Injects this type itself, because the base class injection reaches only the
     * BaseInjectableFragment members, and sets the presenters' views before any of them is used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container adds the view itself after this
        // method returns.
        View view = inflater.inflate(R.layout.hotspot_locator_layout, container, false);
        getComponent().inject(this);
        presenter.setView(this);
        viewHelper.setView(this);
        hotspotPresenter.setView(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapButton = (FrameLayout) view.findViewById(R.id.mapButton);
        listButton = (FrameLayout) view.findViewById(R.id.listButton);
        mapButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        listContainer = view.findViewById(R.id.hotspotListContainer);

        // The MapFragment is held by the manager that inflated it: the activity's below Lollipop,
        // this fragment's child manager from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, the activity's fragment manager is reached through the inherited
            // context, cast to Activity.
            mapFragment = (MapFragment) ((Activity) context).getFragmentManager().findFragmentById(R.id.hotspotMap);
        } else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.hotspotMap);
        }
        // Map mode is the starting state, so the list fragment is not created until the list
        // button is first pressed.
        showMapMode();
        // getMapAsync calls onMapReady later on the main thread, and nothing that touches
        // googleMap may run before that.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it comes back whenever this screen returns to
        // the foreground.
        showHomeAndSideBarIcon(getString(R.string.locate_a_hotspot_toolbar_title));
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.mapButton:
                showMapMode();
                break;
            case R.id.listButton:
                showListMode();
                break;
        }
    }

    /**
     * The hotspots are clustered, so the cluster manager re-clusters when the camera stops and
     * handles the marker taps. The location fix is asked for only once the map can show it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turns off the map toolbar that Google Maps would otherwise show after a marker tap.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // A new cluster manager is made for each map. provideHotspotData fills it, so it has to
        // exist before any lookup result arrives, and the call order below ensures that.
        clusterManager = new ClusterManager<>(context, googleMap);
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        // The fix is requested last, after clusterManager exists, so the lookup it leads to finds
        // the map fully set up.
        presenter.startOneFixLocationUpdates();
    }

    /**
     * Marks the user's position, centres the map on it and looks up the hotspots around it.
     */
    @Override
    public void updateLocation(Location location) {
        // Returns quietly when the fragment is not added, so the marker, camera and lookup run
        // only for an attached screen.
        if (!isAdded()) {
            return;
        }
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(currentLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmap(context, R.drawable.location_pin))));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14f));
        // The radius is set before the lookup, so the request uses 3.1 miles rather than whatever
        // radius the presenter held before.
        hotspotPresenter.setRadius(SEARCH_RADIUS_MILES);
        hotspotPresenter.getNearByHotspot(location.getLatitude(), location.getLongitude());
    }

    /**
     * A null list is a failed lookup (no response body); an empty one means no hotspot is near.
     */
    @Override
    public void provideHotspotData(List<NearByHotspot> nearByHotspots) {
        if (!isAdded()) {
            return;
        }
        if (nearByHotspots == null) {
            webserviceFailure();
        } else if (nearByHotspots.isEmpty()) {
            showToast(getString(R.string.no_hotspot_found));
        } else {
            // Old items are cleared first, so a second result replaces the markers instead of
            // adding to them. cluster() is needed before the changed items are drawn.
            clusterManager.clearItems();
            clusterManager.addItems(nearByHotspots);
            clusterManager.cluster();
        }
    }

    /**
     * Left empty, so no progress is shown while the fix is being prepared.
     */
    @Override
    public void preparingLocation() {
    }

    @Override
    public void gpsNotEnabled() {
        if (isAdded()) {
            // The dialog is built only while the fragment is added, because it needs the host
            // context.
            new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                    .setAlertMessage(getString(R.string.enable_location)).showOKDialog(null);
        }
    }

    @Override
    public void unableToGetLocation() {
        if (isAdded()) {
            showToast(getString(R.string.unable_to_get_location));
        }
    }
}
