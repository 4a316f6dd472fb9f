/*
 * Shows one incident alert in detail: a level header, a map with the incident pin, and a list of
 * rows built from the parceled IncidentAlert and the optional EmergencyEvents in the fragment's
 * arguments. onCreateView inflates into a static cached view and calls populateViews, which reads
 * the arguments, fills the header, starts the async map load and hands the rows to an
 * AlertMessageAdapter. onMapReady then places the pin from the same incidentAlert. With events
 * that have no safe or unsafe answer, the respond button opens a dialog with request code 3, and a
 * RESULT_OK for that code swaps in the SOS inbox.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity1;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.model.Location;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.BitmapUtils;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class AlertMessageDetailFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Inflated view, kept across onCreateView calls and reused. Released in onDestroy when the
     * activity goes away.
     */
    private static View cachedView;
    /**
     * Both are read from the arguments in populateViews; incidentAlert is used later by onMapReady
     * and the click listeners too.
     */
    private IncidentAlert incidentAlert;
    private EmergencyEvents emergencyEvents;

    private void populateViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.alertMsgList);
        RelativeLayout mainContainer = (RelativeLayout) view.findViewById(R.id.relativeMainContainer);
        CustomFontButton btnRespond = (CustomFontButton) view.findViewById(R.id.respondButton);

        (view.findViewById(R.id.openMapButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSOSDetailOnMap(incidentAlert);
            }
        });

        // The same keys are used for the extras sent to DialogActivity1 below; emergencyEvents may
        // be absent, which hides the respond button.
        incidentAlert = getArguments().getParcelable("incident_alert_data");
        emergencyEvents = getArguments().getParcelable("EMERGENCY_EVENTS_DATA");

        ImageView imageViewLevelIcon = (ImageView) view.findViewById(R.id.imageViewLevelIcon);
        CustomFontTextView textViewLevel = (CustomFontTextView) view.findViewById(R.id.textViewLevelName);
        CustomFontTextView textViewLevelDetail = (CustomFontTextView) view.findViewById(R.id.textViewLevelDetail);

        MapFragment mapFragment;

        // Below Lollipop the map fragment is looked up in the activity's fragment manager,
        // otherwise in this fragment's child fragment manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mapFragment = (MapFragment) (((Activity) context).getFragmentManager().findFragmentById(R.id.map));
        } else {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }

        imageViewLevelIcon.setImageResource(incidentAlert.getIcon());
        textViewLevel.setText(incidentAlert.getLevelName());
        textViewLevelDetail.setText(incidentAlert.getSummary());
        // incidentAlert is already set at this point, which onMapReady relies on when the map
        // becomes ready.
        mapFragment.getMapAsync(this);

        List<AlertListItem> items = new ArrayList<>();

        AlertListItem item1 = new AlertListItem();
        item1.setType(AlertListItem.TYPE_DATE);
        // The server time is first reformatted from ISO style to the display pattern, then shifted
        // from UTC to local time in that same pattern.
        String convertedTime = DateUtils.convertUTCToLOCAL(DateUtils.convertDateFormat(incidentAlert.getDateCreated(), "yyyy-MM-dd'T'HH:mm:ss",
                "dd MMMM yyyy, h:mm a"), "dd MMMM yyyy, h:mm a");
        item1.setDate(convertedTime);
        items.add(item1);

        AlertListItem item2 = new AlertListItem();
        item2.setType(AlertListItem.TYPE_DETAILS);
        item2.setCountry(incidentAlert.getCountries());
        item2.setLocation(incidentAlert.getLocation());

        // Distance is shown only when a last user location was stored; otherwise the row gets the
        // not-available string.
        Location userLastLocation = AppPreferences.getUsersLastLocation(context);
        if (userLastLocation != null) {
            android.location.Location destinationLoc = new android.location.Location("");
            android.location.Location userLoc = new android.location.Location("");

            destinationLoc.setLatitude(incidentAlert.getLatitude());
            destinationLoc.setLongitude(incidentAlert.getLongitude());
            userLoc.setLatitude(userLastLocation.getLatitude());
            userLoc.setLongitude(userLastLocation.getLongitude());

            float distanceInMetres = (userLoc.distanceTo(destinationLoc));
            // Float division, then rounding: 12,600 m becomes 12.6 km, Math.round gives 13, and
            // the km suffix string is appended.
            double distanceInKm = distanceInMetres / 1000;

            item2.setDistance(Math.round(distanceInKm) + getString(R.string.km_value_2));
        } else {
            item2.setDistance(getString(R.string.na_value));
        }

        convertedTime = DateUtils.convertUTCToLOCAL(DateUtils.convertDateFormat(incidentAlert.getDateCreated(),
                "yyyy-MM-dd'T'HH:mm:ss", "dd MMMM yyyy, h:mm a"), "dd MMMM yyyy, h:mm a");

        item2.setDate(convertedTime);
        item2.setIncidentType(incidentAlert.getType());
        item2.setSummery(incidentAlert.getReport());
        item2.setSummeryText(getTypeface(context, getString(R.string.publico_bold_chubb)),
                getTypeface(context, getString(R.string.publico_medium_chubb)));
        items.add(item2);

        mainContainer.setBackgroundColor(incidentAlert.getBgColor());

        if (emergencyEvents != null) {
            btnRespond.setVisibility(View.VISIBLE);

            AlertListItem item3 = new AlertListItem();
            item3.setType(AlertListItem.TYPE_STATUS);
            // Unlike the alert dates, the help status change date is only reformatted, with no UTC
            // to local shift.
            convertedTime = DateUtils.convertDateFormat(emergencyEvents.getHelpStatusChangeDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMMM yyyy, h:mm a");
            item3.setStatusRecieved(convertedTime);
            // The same contact count fills both format arguments of the notification message.
            item3.setNotificationSentMsg(String.format(getString(R.string.notification_sent_msg), emergencyEvents.getEmergencyContactsMessaged(),
                    emergencyEvents.getEmergencyContactsMessaged()));

            // Help status 2 means marked safe and 1 marked unsafe; both add the status row and set
            // no click handler. Any other value keeps the status row out of the list and wires the
            // button to the response dialog.
            if (emergencyEvents.getHelpStatus() == 2) {
                btnRespond.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                btnRespond.setText(getString(R.string.marked_safe_2));
                item3.setResponseMsg(getString(R.string.inbox_safe));
                items.add(item3);
            } else if (emergencyEvents.getHelpStatus() == 1) {
                btnRespond.setBackgroundColor(ContextCompat.getColor(context, R.color.level_4));
                btnRespond.setText(getString(R.string.marked_unsafe));
                item3.setResponseMsg(getString(R.string.unsafe_2));
                items.add(item3);
            } else {
                item3.setResponseMsg(getString(R.string.inbox_unresponsive));
                btnRespond.setBackgroundColor(ContextCompat.getColor(context, R.color.level_1));
                btnRespond.setText(getString(R.string.respond_to_alert));

                btnRespond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DialogActivity1.class);
                        intent.putExtra("incident_alert_data", incidentAlert);

                        if (emergencyEvents != null)
                            intent.putExtra("EMERGENCY_EVENTS_DATA", emergencyEvents);
                        // Request code 3 is the one onActivityResult checks before returning to
                        // the inbox.
                        startActivityForResult(intent, 3);
                    }
                });
            }
        } else {
            btnRespond.setVisibility(View.GONE);
        }

        // The alert share passes the incident summary, the text and a chooser title to
        // openShareIntent, while the SOS share builds a plain-text ACTION_SEND chooser itself.
        AlertMessageAdapter alertMessageAdapter = new AlertMessageAdapter(items) {
            @Override
            public void onShareButtonClicked(String textToShare) {
                openShareIntent(incidentAlert.getSummary(), textToShare, getString(R.string.share_alert_message));
            }

            @Override
            public void onShareSOSButtonClicked(String textToShare) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);

                getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_alert_message)));
            }
        };
        recyclerView.setAdapter(alertMessageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the response dialog started with code 3 replaces this
        // screen with the SOS alert inbox.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            changeFragment(new SosAlertInboxFragment(), getString(R.string.alert_message_inbox));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detach the cached view from its old parent first, so that if inflation fails below and
        // the old view is returned, it can be added to the new container; a view may have only one
        // parent.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }

        try {
            cachedView = inflater.inflate(R.layout.alert_message_detail, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        // populateViews runs on every onCreateView, even for a reused view, so the header, list
        // adapter and listeners are set again each time.
        populateViews(cachedView);
        return cachedView;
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
        // Hides the map toolbar, adds the incident marker with its category pin bitmap and
        // animates the camera to it at zoom level 5.
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng latLng = new LatLng(incidentAlert.getLatitude(), incidentAlert.getLongitude());
        Bitmap bitmap = BitmapUtils.getBitmap(context, incidentAlert.getPinIcon());

        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5));
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes it sets the toolbar title and icons through MainActivity,
        // so the host context must be a MainActivity.
        super.onResume();
        ((MainActivity) context).showInboxAndMenuIconOnToolBar(getString(R.string.my_alert_messages));
    }
}
