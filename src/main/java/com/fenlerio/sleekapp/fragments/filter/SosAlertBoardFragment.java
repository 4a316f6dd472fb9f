/*
 * The fragment starts with initialize, which injects, registers as the presenter's view and
 * requests alerts with the stored or default filter. provideIncidentAlerts then swaps in the new
 * list, rebuilds the adapter and asks the map fragment for its map. onMapReady creates a fresh
 * cluster manager from incidentAlerts and starts a one-shot location request, whose result drops a
 * pin. The two mode buttons switch between panels that share incidentAlerts, a tapped info window
 * fills one reused detail panel, and a local "retry" broadcast reruns initialize.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseInjectableFragment;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.SosAlertBoard;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.BitmapUtils;
import com.fenlerio.sleekapp.utils.LocationHandler;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontEditText;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.IncidentAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows incident alerts as an expandable list and as a clustered map. Alerts arrive from
 * incidentAlertPresenter through provideIncidentAlerts, and each successful response rebuilds both
 * the list and the map markers.
 */
public class SosAlertBoardFragment extends BaseInjectableFragment implements View.OnClickListener, OnMapReadyCallback, ClusterManager.OnClusterItemInfoWindowClickListener<IncidentAlert>, IncidentAlertView {
    /**
     * Package-private so the injector in this package can assign it; it stays null until
     * getComponent().inject(this) runs in initialize.
     */
    IncidentAlertPresenter incidentAlertPresenter;
    private FrameLayout mapButton;
    private FrameLayout listButton;
    private MapFragment mapFragment;
    private GoogleMap googleMap;
    private RecyclerView sosAlertBoardList;
    /**
     * Replaced wholesale on each successful response; the adapter and cluster manager are built
     * from whichever list is current at that time, and the mode switches test it for emptiness.
     */
    private List<IncidentAlert> incidentAlerts = new ArrayList<>();
    private ArrayList<SosAlertBoard> sosAlertBoards = new ArrayList<>();
    private LinearLayout mapLayout;
    private CustomFontEditText searchEditText;
    /**
     * Null until updateLocation runs; centerOnLocation checks it before moving the camera.
     */
    private LatLng currentLatLng;
    private CustomFontTextView noAlertsTextView;
    private LinearLayout sosAlertDetailLayout;
    private RelativeLayout shareButtonLayout;
    private RelativeLayout mainContainer;
    private ImageView levelIcon;
    private CustomFontTextView levelNameText;
    private CustomFontTextView levelDetailText;
    private CustomFontTextView countryNameText;
    private CustomFontTextView locationNameText;
    private CustomFontTextView typeNameText;
    private CustomFontTextView categoryNameText;
    private CustomFontTextView startNameText;
    private CustomFontTextView reportNameText;
    private CustomFontTextView timeText;
    private CustomFontTextView summaryText;

    private CustomFontTextView summaryLabel,countryLabel,locationLabel,typeLabel,categoryLabel,startLabel,reportLabel;

    /**
     * Static, so every instance of this fragment shares one inflated layout. onCreateView hands it
     * back when a new inflation throws. Released in onDestroy when the activity goes away.
     */
    private static View cachedView;

    /**
     * Three outcomes: location services off gives a toast, a known fix zooms in to level 17, and
     * no fix yet asks the user to wait.
     */
    private void centerOnLocation() {

        if (!getApp().locationEnabled(context)) {
            showToast(getString(R.string.location_not_available));
        } else if (currentLatLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17f));
        } else {
            showToast(getString(R.string.wait_for_location));
        }
    }

    /**
     * Wires the layout's buttons to onClick and caches the views that the detail panel and the
     * mode switches need.
     */
    private void bindViews(View v) {
        noAlertsTextView = (CustomFontTextView) v.findViewById(R.id.noAlertsText);
        mapButton = (FrameLayout) v.findViewById(R.id.mapButton);
        listButton = (FrameLayout) v.findViewById(R.id.listButton);
        CustomFontButton sortFilterButton = (CustomFontButton) v.findViewById(R.id.sortFilterButton);

        mapButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        v.findViewById(R.id.myLocationButton).setOnClickListener(this);
        v.findViewById(R.id.checkInButton).setOnClickListener(this);
        sortFilterButton.setOnClickListener(this);

        listButton.setSelected(true);

        // Below Lollipop the map fragment is found through the activity's fragment manager; from
        // Lollipop on it is found through this fragment's child fragment manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mapFragment = (MapFragment) ((Activity) context).getFragmentManager().findFragmentById(R.id.map);
        } else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }
        sosAlertBoardList = (RecyclerView) v.findViewById(R.id.sosAlertBoardList);
        mapLayout = (LinearLayout) v.findViewById(R.id.mapLayout);
        sosAlertDetailLayout = (LinearLayout) v.findViewById(R.id.sosAlertDetailLayout);

        // Tapping the detail panel's container dismisses the panel; see the relativeMainContainer
        // case in onClick.
        v.findViewById(R.id.relativeMainContainer).setOnClickListener(this);

        searchEditText = (CustomFontEditText) v.findViewById(R.id.editTextSearchMap);
        ImageView searchImageView = (ImageView) v.findViewById(R.id.imageViewSearch);
        searchImageView.setOnClickListener(this);

        // The keyboard's search action runs the same lookup as the search icon; returning false
        // for other actions leaves them to default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation();
                    return true;
                }
                return false;
            }
        });

        // On a fresh layout only the list button was just selected, so the list branch runs; a
        // reused cachedView can still have the map button selected, which restores map mode.
        if (mapButton.isSelected()) {
            showMapMode();
        } else {
            showListMode();
        }

        levelIcon = (ImageView) v.findViewById(R.id.imageViewLevelIcon);
        levelNameText = (CustomFontTextView) v.findViewById(R.id.textViewLevelName);
        levelDetailText = (CustomFontTextView) v.findViewById(R.id.textViewLevelDetail);
        countryNameText = (CustomFontTextView) v.findViewById(R.id.textViewCountryName);
        locationNameText = (CustomFontTextView) v.findViewById(R.id.textViewLocationName);
        typeNameText = (CustomFontTextView) v.findViewById(R.id.textViewTypeName);
        categoryNameText = (CustomFontTextView) v.findViewById(R.id.textViewCategoryName);
        startNameText = (CustomFontTextView) v.findViewById(R.id.textViewStartName);
        reportNameText = (CustomFontTextView) v.findViewById(R.id.textViewReportName);
        timeText = (CustomFontTextView) v.findViewById(R.id.textViewTime);
        summaryText = (CustomFontTextView) v.findViewById(R.id.textViewSummary);
        shareButtonLayout=(RelativeLayout) v.findViewById(R.id.relativeShareButton);
        mainContainer=(RelativeLayout) v.findViewById(R.id.relativeMainContainer);

        summaryLabel=(CustomFontTextView) v.findViewById(R.id.textViewSummaryLabel);
        countryLabel=(CustomFontTextView) v.findViewById(R.id.textViewCountryLabel);
        locationLabel=(CustomFontTextView) v.findViewById(R.id.textViewLocationLabel);
        typeLabel=(CustomFontTextView) v.findViewById(R.id.textViewTypeLabel);
        categoryLabel=(CustomFontTextView) v.findViewById(R.id.textViewCategoryLabel);
        startLabel=(CustomFontTextView) v.findViewById(R.id.textViewStartLabel);
        reportLabel=(CustomFontTextView) v.findViewById(R.id.textViewReportLabel);
    }

    /**
     * Waits 250 ms, then fits the camera to the bounds of every item in the cluster with 20 px
     * padding; an exception from animateCamera is printed and ignored.
     */
    private void zoomToCluster(final Cluster<IncidentAlert> cluster) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ClusterItem item : cluster.getItems()) {
                    builder.include(item.getPosition());
                }
                LatLngBounds bounds = builder.build();
                try {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250);
    }

    /**
     * Uses the filter saved under "filter_details"; when none is stored, it falls back to Filter's
     * default object.
     */
    private void loadIncidentAlerts() {

        Filter filterDetails = AppPreferences.getFilterDetails(context, "filter_details");

        if (filterDetails == null) {
            incidentAlertPresenter.getIncidentAlerts(Filter.getDefaultFilterObject());
        } else {
            incidentAlertPresenter.getIncidentAlerts(filterDetails);
        }
    }

    /**
     * Makes the map layout visible and marks the map button; the no-alerts text and list
     * visibility depend on whether incidentAlerts is empty.
     */
    private void showMapMode() {

        mapButton.setSelected(true);
        listButton.setSelected(false);
        mapLayout.setVisibility(View.VISIBLE);

        if(incidentAlerts.isEmpty()){
            noAlertsTextView.setVisibility(View.VISIBLE);
            sosAlertBoardList.setVisibility(View.GONE);
        }else{
            noAlertsTextView.setVisibility(View.GONE);
            sosAlertBoardList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the map layout and shows either the list or the no-alerts text, depending on
     * incidentAlerts.
     */
    private void showListMode() {
        listButton.setSelected(true);
        mapButton.setSelected(false);
        if(incidentAlerts.isEmpty()){
            noAlertsTextView.setVisibility(View.VISIBLE);
            sosAlertBoardList.setVisibility(View.GONE);
        }else{
            noAlertsTextView.setVisibility(View.GONE);
            sosAlertBoardList.setVisibility(View.VISIBLE);
        }
        mapLayout.setVisibility(View.GONE);
    }

    /**
     * The search goes ahead only when minCharValidation(2) returns false; otherwise the user is
     * asked to enter two characters.
     */
    private void searchLocation() {

        if (!searchEditText.minCharValidation(2)) {

            hideKeyboard();

            // The geocoder reports back through LocationHandler; the camera zooms to level 8 on
            // the result, and the result is dropped if the map is not ready yet.
            LocationGeocoder.getAddressFromLocation(searchEditText.getText().toString(), getActivity(), new LocationHandler(new LocationHandler.LatLngListener() {
                @Override
                public void provideLatLng(double lat, double lng) {
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 8.0f));
                    }
                }
            }));
        } else {
            showToast(getString(R.string.enter_two_characters));
        }

    }

    /**
     * Renders incident pins and cluster markers showing the number of grouped alerts.
     */
    private class ClusterRenderer extends DefaultClusterRenderer<IncidentAlert> {

        /**
         * Initialised from the fragment's context field when the renderer is built, which happens
         * in setupClusterManager once the map exists.
         */
        private final IconGenerator iconGenerator = new IconGenerator(context);
        private final CustomFontTextView clusterCountText;

        private ClusterRenderer(Context context, GoogleMap map, ClusterManager<IncidentAlert> clusterManager) {
            super(context, map, clusterManager);
            // The cluster layout is inflated once and reused as the generator's content for every
            // cluster icon.
            View multiProfile = LayoutInflater.from(context).inflate(R.layout.cluster_layout, null);
            iconGenerator.setContentView(multiProfile);
            clusterCountText = (CustomFontTextView) multiProfile.findViewById(R.id.clusterCountText);
            // A transparent background leaves only the inflated layout visible in the icon.
            iconGenerator.setBackground(ContextCompat.getDrawable(SosAlertBoardFragment.this.context, android.R.color.transparent));
        }

        @Override
        protected void onBeforeClusterItemRendered(IncidentAlert incidentAlert, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(incidentAlert, markerOptions);
            // Each single alert is drawn with its own pin drawable, converted to a bitmap.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getBitmap(context, incidentAlert.getPinIcon())));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<IncidentAlert> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
            // The count goes into the shared text view before makeIcon draws it, so a cluster of
            // 12 alerts gets an icon that reads 12.
            clusterCountText.setText(String.valueOf(cluster.getSize()));
            Bitmap icon = iconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    /**
     * Each call makes a new ClusterManager and gives it the map's camera-idle, marker-click and
     * info-window listeners, replacing the ones set by the previous call. Camera idle reclusters
     * for the new zoom; addItems followed by cluster draws the current incidentAlerts.
     */
    private void setupClusterManager() {

        ClusterManager<IncidentAlert> clusterManager = new ClusterManager<>(context, googleMap);
        clusterManager.setRenderer(new ClusterRenderer(context, googleMap, clusterManager));

        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<IncidentAlert>() {
            @Override
            public boolean onClusterClick(Cluster<IncidentAlert> cluster) {
                zoomToCluster(cluster);
                // Returning false leaves the click unconsumed, so the library's default marker
                // handling runs alongside the delayed zoom.
                return false;
            }
        });

        clusterManager.setOnClusterItemInfoWindowClickListener(this);
        clusterManager.addItems(incidentAlerts);
        clusterManager.cluster();
    }

    /**
     * A new adapter is built for each response because the adapter keeps the list reference it was
     * given, and incidentAlerts is replaced rather than refilled.
     */
    private void setupSosAlertList() {
        SosAlertAdapter adapter = new SosAlertAdapter(incidentAlerts) {
            @Override
            public void mapButtonClicked(IncidentAlert incidentAlert) {
                showSOSDetailOnMap(incidentAlert);
            }

            @Override
            public void shareButtonClicked(IncidentAlert incidentAlert,String message) {
                openShareIntent(incidentAlert.getSummary(), message,getString(R.string.share_sos_alert));
            }
        };
        sosAlertBoardList.setAdapter(adapter);
    }

    /**
     * The order matters: injection supplies incidentAlertPresenter, setView lets the response
     * reach provideIncidentAlerts, and only then is the request sent. retryReceiver calls this as
     * well.
     */
    private void initialize() {
        getComponent().inject(this);
        incidentAlertPresenter.setView(this);
        loadIncidentAlerts();
    }

    @Override
    public void provideIncidentAlerts(GetIncidentAlertsResponse response) {

        // Responses can arrive after the fragment is detached, when getString and view updates
        // would fail, so they are dropped.
        if (!isAdded()) {
            return;
        }

        if (response != null) {
            // A code of 0 takes the success path; any other code shows the response's message and
            // leaves the current alerts on screen.
            if (response.getResponseCode() == 0) {
                incidentAlerts = response.getIncidentAlerts();

                // An empty list hides the list view without building a new adapter.
                if(incidentAlerts.isEmpty()){
                    noAlertsTextView.setVisibility(View.VISIBLE);
                    sosAlertBoardList.setVisibility(View.GONE);
                }else{
                    noAlertsTextView.setVisibility(View.GONE);
                    sosAlertBoardList.setVisibility(View.VISIBLE);
                    setupSosAlertList();
                }

                // Clearing removes the old pins, clusters and location marker before getMapAsync
                // leads to onMapReady, which rebuilds them from the new list.
                if (googleMap != null) {
                    googleMap.clear();
                }
                mapFragment.getMapAsync(this);
            } else {
                showToast(response.getResponseMessage());
            }
        } else {
            showToast(getString(R.string.something_wrong));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a connection the retry screen is shown instead of loading; retryReceiver can
        // start loading later.
        if (internetNotAvailable()) {
            showRetryActivity(getResources().getString(R.string.internet_connection_msg));
        } else {
            initialize();
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every tap before dispatching on the view id; ids not listed do
        // nothing.
        hideKeyboard();
        switch (v.getId()) {

            case R.id.relativeMainContainer:
                sosAlertDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.sortFilterButton:
                changeFragment(new FilterFragment(),getString(R.string.filter_and_sort_screen_title));
                break;
            case R.id.mapButton:
                showMapMode();
                break;
            case R.id.listButton:
                showListMode();
                break;
            case R.id.imageViewSearch:
                searchLocation();
                break;
            case R.id.myLocationButton:
                centerOnLocation();
                break;
            // The check-in button runs the same centering as the my-location button.
            case R.id.checkInButton:
                centerOnLocation();
                break;
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(final IncidentAlert incidentAlert) {

        mainContainer.setBackgroundColor(incidentAlert.getBgColor());
        levelIcon.setImageResource(incidentAlert.getIcon());
        levelNameText.setText(incidentAlert.getLevelName());
        levelDetailText.setText(incidentAlert.getSummary());
        summaryText.setText(incidentAlert.getSummary());
        countryNameText.setText(incidentAlert.getCountries());
        locationNameText.setText(incidentAlert.getLocation());
        typeNameText.setText(incidentAlert.getType());
        categoryNameText.setText(incidentAlert.getLevelNameForAlertMsg());
        startNameText.setText(incidentAlert.getDateStartTime());
        reportNameText.setText(incidentAlert.getReport());
        timeText.setText(incidentAlert.getDateShow());
        sosAlertDetailLayout.setVisibility(View.VISIBLE);

        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built from the panel's label and value views, in the same order and format as
                // the share message in the list rows.
                String builder = summaryLabel.getValue() + summaryText.getValue() + "\n\n" +
                        countryLabel.getValue() + countryNameText.getValue() + "\n\n" +
                        locationLabel.getValue() + locationNameText.getValue() + "\n\n" +
                        typeLabel.getValue() + typeNameText.getValue() + "\n\n" +
                        categoryLabel.getValue() + categoryNameText.getValue() + "\n\n" +
                        startLabel.getValue() + startNameText.getValue() + "\n\n" +
                        reportLabel.getValue() + reportNameText.getValue() + "\n\n";

                openShareIntent(incidentAlert.getSummary(), builder,getString(R.string.share_sos_alert));
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // fragment instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver, new IntentFilter("retry"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // A view can have only one parent, so the cached view is detached from its old container
        // before it may be returned again.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }
        try {
            // A successful inflation replaces the cache; on InflateException the previous view is
            // returned, or null if none was ever inflated.
            cachedView = inflater.inflate(R.layout.sos_alert_board_layout, container, false);
        } catch (InflateException e) {
        		/* keep returning the previously inflated view */
        }

        return cachedView;
    }

    /**
     * Reruns initialize on the "retry" local broadcast, but only while the fragment is attached.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (isAdded()) {
                initialize();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retryReceiver);
        // The activity's fragment manager goes with it, so the next activity inflates anew.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations())
            cachedView = null;
    }

    /**
     * Runs after every getMapAsync call, so location updates restart and a new cluster manager is
     * built for each successful response.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        // Turns off the map toolbar that appears on marker taps.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        presenter.setView(this);
        presenter.startOneFixLocationUpdates();

        setupClusterManager();
    }

    /**
     * The location status callbacks here are required by the view interface but do nothing in this
     * fragment.
     */
    @Override
    public void gpsNotEnabled() {

    }

    @Override
    public void preparingLocation() {

    }

    @Override
    public void unableToGetLocation() {

    }

    @Override
    public void updateLocation(Location location) {
        // A fix can arrive after detach; it is ignored then.
        if (!isAdded()) {
            return;
        }
        // Kept for centerOnLocation and marked with a pin; each fix adds another marker, and
        // googleMap.clear on the next response removes them.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        Bitmap bmp = BitmapUtils.getBitmap(context, R.drawable.location_pin);

        MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory
                .fromBitmap(bmp));

        googleMap.addMarker(markerOptions);

    }

    @Override
    public void webserviceFailure() {
        // The base handling runs first, then the retry screen opens with the generic error text.
        super.webserviceFailure();
        showRetryActivity(getResources().getString(R.string.something_wrong));
    }

    @Override
    public void incidentAlertWebserviceFailed() {
        // A failed alert request goes straight to the retry screen.
        showRetryActivity(getResources().getString(R.string.something_wrong));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title and icons each time the fragment resumes.
        showHomeAndSideBarIcon(getString(R.string.sos_alerts_board));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after onCreateView has returned a fresh or cached layout, so a
        // reused layout gets its listeners and fields rebound to this instance.
        bindViews(view);
    }

}
