/*
 * Shows one incident alert on a map with its details, its distance from the user and a share
 * action. onCreateView reuses or inflates a static layout and binds it to the alert parcelled in
 * the arguments. It then injects the presenter and asks it for a single location fix. The details
 * stay hidden until the map is ready, when onMapReady places the pin and fills every text field.
 * The distance starts from the last location saved in preferences and is replaced when a fix
 * arrives through updateLocation.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseInjectableFragment;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.BitmapUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class SosAlertDetailFragment extends BaseInjectableFragment implements OnMapReadyCallback {

    private ImageView levelIcon;
    private CustomFontTextView levelName;
    private CustomFontTextView levelDetail;
    private CustomFontTextView countryName;
    private CustomFontTextView locationName;
    private CustomFontTextView typeName;
    private CustomFontTextView categoryName;
    private CustomFontTextView startName;
    private CustomFontTextView reportName;
    private CustomFontTextView summaryText;
    private CustomFontTextView timeText;

    /**
     * Label views whose values come before each field's value in the shared message.
     */
    private CustomFontTextView summaryLabel;
    private CustomFontTextView countryLabel;
    private CustomFontTextView locationLabel;
    private CustomFontTextView typeLabel;
    private CustomFontTextView categoryLabel;
    private CustomFontTextView startLabel;
    private CustomFontTextView reportLabel;
    private LinearLayout alertDetailLayout;

    /**
     * Made visible on every bind; its text is set only once a saved or fresh location gives a
     * distance.
     */
    private LinearLayout distanceLayout;
    private CustomFontTextView distanceText;

    /**
     * Static, so it outlives each fragment instance and is reused by the next one. Released in
     * onDestroy when the activity goes away.
     */
    private static View cachedView =  null;
    /**
     * Reused for every distance calculation in bindViews and updateLocation.
     */
    final Location alertLocation = new Location("");
    final Location userLocation = new Location("");
    /**
     * Kilometres: the metres from Location.distanceTo divided by 1000.
     */
    private double distanceKm;
    /**
     * Read from the arguments in bindViews and again in onMapReady; updateLocation needs it set
     * before a fix arrives.
     */
    IncidentAlert alert;

    /**
     * Requires an IncidentAlert parcelable under "incident_alert_data" in the arguments.
     */
    private void bindViews(View view){
        alert = getArguments().getParcelable("incident_alert_data");
        alertDetailLayout = (LinearLayout) view.findViewById(R.id.sosAlertDetailLayout);
        levelIcon = (ImageView) view.findViewById(R.id.imageViewLevelIcon);
        levelName = (CustomFontTextView) view.findViewById(R.id.textViewLevelName);
        levelDetail = (CustomFontTextView) view.findViewById(R.id.textViewLevelDetail);
        countryName = (CustomFontTextView) view.findViewById(R.id.textViewCountryName);
        locationName = (CustomFontTextView) view.findViewById(R.id.textViewLocationName);
        typeName = (CustomFontTextView) view.findViewById(R.id.textViewTypeName);
        categoryName = (CustomFontTextView) view.findViewById(R.id.textViewCategoryName);
        startName = (CustomFontTextView) view.findViewById(R.id.textViewStartName);
        reportName = (CustomFontTextView) view.findViewById(R.id.textViewReportName);
        summaryText = (CustomFontTextView) view.findViewById(R.id.textViewSummary);
        timeText = (CustomFontTextView) view.findViewById(R.id.textViewTime);

        summaryLabel = (CustomFontTextView) view.findViewById(R.id.textViewSummaryLabel);
        countryLabel = (CustomFontTextView) view.findViewById(R.id.textViewCountryLabel);
        locationLabel = (CustomFontTextView) view.findViewById(R.id.textViewLocationLabel);
        typeLabel = (CustomFontTextView) view.findViewById(R.id.textViewTypeLabel);
        categoryLabel = (CustomFontTextView) view.findViewById(R.id.textViewCategoryLabel);
        startLabel = (CustomFontTextView) view.findViewById(R.id.textViewStartLabel);
        reportLabel = (CustomFontTextView) view.findViewById(R.id.textViewReportLabel);

        distanceLayout = (LinearLayout) view.findViewById(R.id.linearDistance);
        distanceText = (CustomFontTextView) view.findViewById(R.id.textViewDistance);
        distanceLayout.setVisibility(View.VISIBLE);

        com.fenlerio.sleekapp.model.Location userCurrentLocation = AppPreferences.getUsersLastLocation(context);
        alertLocation.setLatitude(alert.getLatitude());
        alertLocation.setLongitude(alert.getLongitude());

        // Without a saved location the distance text is left for updateLocation to fill.
        if(userCurrentLocation != null) {
            userLocation.setLatitude(userCurrentLocation.getLatitude());
            userLocation.setLongitude(userCurrentLocation.getLongitude());

            // For example, 12,600 m becomes 12.6, which Math.round turns into "13 KM".
            distanceKm = userLocation.distanceTo(alertLocation) / 1000;
            distanceText.setText(Math.round(distanceKm) + " KM");
        }

        MapFragment mapFragment;
        // Below Lollipop the map fragment is looked up in the activity's fragment manager, and
        // from API 21 in this fragment's child manager; getMapAsync later calls onMapReady.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mapFragment = (MapFragment) ((Activity)context).getFragmentManager().findFragmentById(R.id.map);
        } else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }
        mapFragment.getMapAsync(this);
        // Stays hidden until onMapReady fills the fields and shows it again.
        alertDetailLayout.setVisibility(View.GONE);

        // A final local copy that the click listener captures; it shadows the alert field.
        final IncidentAlert alert = getArguments().getParcelable("incident_alert_data");

        view.findViewById(R.id.relativeShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each label's value is followed by its field's value, and the pairs are separated
                // by blank lines in the order summary, country, location, type, category, start,
                // report.
                String text = summaryLabel.getValue() + summaryText.getValue() + "\n\n" + countryLabel.getValue() + countryName.getValue() + "\n\n" + locationLabel.getValue() +
                        locationName.getValue() + "\n\n" + typeLabel.getValue() + typeName.getValue() + "\n\n" + categoryLabel.getValue() + categoryName.getValue() + "\n\n" +
                        startLabel.getValue() + startName.getValue() + "\n\n" + reportLabel.getValue() + reportName.getValue() + "\n\n";
                // The alert summary serves as the share subject.
                openShareIntent(alert.getSummary(), text, getString(R.string.share_sos_alert));
            }
        });

        // The whole screen is tinted with the alert's background colour.
        view.findViewById(R.id.relativeMainContainer).setBackgroundColor(alert.getBgColor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached to a parent from an earlier instance is detached first, because a
        // view can have only one parent.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }
        try {
            cachedView = inflater.inflate(R.layout.sos_detail_map_layout, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
            if (cachedView == null)
                throw e;
        }

        // inject must run before the presenter is used, and setView before location updates start,
        // so that the presenter's callbacks reach this fragment.
        bindViews(cachedView);
        getComponent().inject(this);
        presenter.setView(this);
        // Asks for one location fix; the result arrives in updateLocation or in one of the error
        // callbacks below.
        presenter.startOneFixLocationUpdates();

        return cachedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackIconOnly(getString(R.string.sos_alert));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity's fragment manager goes with it, so the next activity inflates anew.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations())
            cachedView = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Re-reads the alert, pins it with its own icon at zoom level 5, then fills every detail
        // field and reveals the hidden layout.
        alert = getArguments().getParcelable("incident_alert_data");
        UiSettings mapUiSettings = googleMap.getUiSettings();
        mapUiSettings.setMapToolbarEnabled(false);
        LatLng latLng = new LatLng(alert.getLatitude(), alert.getLongitude());
        Bitmap bMap = BitmapUtils.getBitmap(context, alert.getPinIcon());
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bMap)));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5.0F));

        levelIcon.setImageResource(alert.getIcon());
        levelName.setText(alert.getLevelName());
        // The summary fills both the level detail and the summary field.
        levelDetail.setText(alert.getSummary());
        summaryText.setText(alert.getSummary());
        countryName.setText(alert.getCountries());
        locationName.setText(alert.getLocation());
        typeName.setText(alert.getType());
        // The category field shows getLevelNameForAlertMsg rather than a separate category value.
        categoryName.setText(alert.getLevelNameForAlertMsg());
        startName.setText(alert.getDateStartTime());
        reportName.setText(alert.getReport());
        timeText.setText(alert.getDateShow());
        alertDetailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLocation(Location location) {
        // Recomputes from the fresh fix and overwrites any distance derived from the saved
        // location, using the same metres-to-rounded-kilometres rule as bindViews.
        alertLocation.setLatitude(alert.getLatitude());
        alertLocation.setLongitude(alert.getLongitude());
        userLocation.setLatitude(location.getLatitude());
        userLocation.setLongitude(location.getLongitude());

        distanceKm = userLocation.distanceTo(alertLocation) / 1000;
        distanceText.setText(Math.round(distanceKm) + " KM");
    }

    @Override
    public void preparingLocation() {

    }

    @Override
    public void gpsNotEnabled() {
        // Both location failures show this same toast.
        showToast("Unable to get your location, please enable gps");
    }

    @Override
    public void unableToGetLocation() {
        showToast("Unable to get your location, please enable gps");
    }
}
