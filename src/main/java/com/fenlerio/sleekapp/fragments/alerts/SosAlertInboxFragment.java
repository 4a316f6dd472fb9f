/*
 * Loads and shows the user's alert inbox, which merges emergency events with incident alerts
 * fetched under the saved filter. Loading runs as a fixed chain. refreshScreen injects both
 * presenters and requests events. provideData resets the list with those events and then asks for
 * alerts. provideIncidentAlerts appends the alerts, toggles the empty view and builds the adapter.
 * If events exist, the newest one still at help status 0 opens in a dialog activity. A successful
 * result from that dialog reruns the chain and marks the home screen for refresh on resume.
 * Tapping a row opens a detail fragment.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity1;
import com.fenlerio.sleekapp.fragments.RefreshableFragment;
import com.fenlerio.sleekapp.fragments.filter.FilterFragment;
import com.fenlerio.sleekapp.fragments.filter.IncidentAlertPresenter;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.EmergencyEventsResponse;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.view.DataView;
import com.fenlerio.sleekapp.view.IncidentAlertView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SosAlertInboxFragment extends RefreshableFragment implements DataView<EmergencyEventsResponse>, IncidentAlertView {

    public RecyclerView alertList;
    EmergencyEventsLoader presenter;
    IncidentAlertPresenter alertsPresenter;
    private RelativeLayout emptyView;
    private LinearLayout bottomLayout;
    /**
     * Rows shared by reference with the adapter. Events are added first and alerts after them, so
     * events appear above alerts.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    /**
     * Latest event list from the server, kept apart from listItems so the search for a pending
     * dialog only looks at events.
     */
    private List<EmergencyEvents> emergencyEvents = new ArrayList<>();
    /**
     * Set once a dialog result reloads the data; onResume then sets MainActivity.isReturnToHome.
     */
    private boolean refreshHome;

    private void initViews(View v) {

        alertList = (RecyclerView) v.findViewById(R.id.sosAlertInboxList);

        v.findViewById(R.id.sortFilterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterFragment fragment = new FilterFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("user_came_from_alert_inbox", true);
                fragment.setArguments(bundle);
                changeFragment(fragment, getString(R.string.filter_and_sort_screen_title));
            }
        });

        emptyView = (RelativeLayout) v.findViewById(R.id.alertMsgContentNA);
        bottomLayout = (LinearLayout) v.findViewById(R.id.linearBottom);

        // Tapping the empty-state view opens the SOS settings screen.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(new SosSettingsFragment(), getString(R.string.sos_alert_settings));
            }
        });

    }

    /*This method opens the pending alerts on top
    * 1.Sort all alert messages in descending order by date
    * 2.Find the first record that has help status = 0 and open up the pending alerts dialog
    * */

    private void openPendingAlertDialog() {
        // Sorting a copy leaves the server's order in emergencyEvents unchanged.
        List<EmergencyEvents> tempList = new ArrayList<>(emergencyEvents);
        Collections.sort(tempList, new Comparator<EmergencyEvents>() {
            @Override
            public int compare(EmergencyEvents event1, EmergencyEvents event2) {
                // Null dates sort last. A null first date against a non-null second gives 1 - 0 =
                // 1, placing it after; two nulls give 0. Otherwise the second date is compared
                // with the first, which puts the newest first.
                if (event1.getCreationDate() == null || event2.getCreationDate() == null) {
                    return (event1.getCreationDate() == null ? 1 : 0) - (event2.getCreationDate() == null ? 1 : 0);
                }
                return event2.getCreationDate().compareTo(event1.getCreationDate());
            }
        });
        for (EmergencyEvents events : tempList) {
            if (events.getHelpStatus() == 0) {
                Intent intent = new Intent(context, DialogActivity1.class);
                intent.putExtra("incident_alert_data", events.getIncidentAlert());
                intent.putExtra("EMERGENCY_EVENTS_DATA", events);
                // Request code 3 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 3);
                // Only the first match, which is the newest pending event, gets a dialog.
                break;
            }
        }
    }

    private void fetchAlerts() {
        // Uses the same preference key as applyStoredFilter and falls back to the default filter,
        // so both requests run under the same criteria.
        Filter filter = AppPreferences.getFilterDetails(context, "filter_details_for_user");
        if (filter == null) {
            alertsPresenter.getAccountHolderIncidentAlerts(Filter.getDefaultFilterObject());
        } else {
            alertsPresenter.getAccountHolderIncidentAlerts(filter);
        }
    }

    private void setupAdapter() {
        // A new adapter is built on each successful load and wraps listItems directly.
        SosAlertInboxAdapter adapter = new SosAlertInboxAdapter(listItems) {
            @Override
            public void onMsgRowClicked(EmergencyEvents item, IncidentAlert alert) {
                AlertMessageDetailFragment fragment = new AlertMessageDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("incident_alert_data", alert);
                bundle.putParcelable("EMERGENCY_EVENTS_DATA", item);
                fragment.setArguments(bundle);
                changeFragment(fragment, getString(R.string.my_alert_messages));
            }
        };

        alertList.setAdapter(adapter);
    }

    private void applyStoredFilter() {
        Filter filter = AppPreferences.getFilterDetails(context, "filter_details_for_user");
        if (filter == null) {
            presenter.fetchEmergencyEvents(Filter.getDefaultFilterObject());
        } else {
            presenter.fetchEmergencyEvents(filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sos_alert_message, null);
        initViews(v);

        // With no connection no request is made, and the retry screen is shown instead.
        if (internetNotAvailable()) {
            showRetryActivity(getString(R.string.internet_connection_msg));
        } else {
            refreshScreen();
        }
        return v;
    }

    @Override
    public void incidentAlertWebserviceFailed() {
        showRetryActivity(getString(R.string.something_wrong));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the pending-alert dialog reloads the inbox; any other result keeps
        // the current rows.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            applyStoredFilter();
            refreshHome = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.alert_message_inbox));
        // Either the launch arguments or a reload after the dialog can set isReturnToHome; neither
        // path clears it here.
        if (getArguments() != null && getArguments().getBoolean("refresh_home"))
            ((MainActivity) context).isReturnToHome = true;
        if (refreshHome)
            ((MainActivity) context).isReturnToHome = true;
    }

    @Override
    public void provideData(EmergencyEventsResponse response) {

        // Results can arrive after the fragment is detached, and isAdded stops views and resources
        // from being used then.
        if (!isAdded())
            return;

        if (response != null) {
            //success
            if (response.getResponseCode().intValue() == 0) {
                // Clearing the list and notifying before refilling keeps the adapter's positions
                // within the list while the second request is pending.
                listItems.clear();
                if (alertList.getAdapter() != null)
                    alertList.getAdapter().notifyDataSetChanged();

                emergencyEvents = response.getEmergencyEventsList();
                if (!response.getEmergencyEventsList().isEmpty()) {
                    listItems.addAll(response.getEmergencyEventsList());
                }
            }
            // failure
            else {
                showToast(response.getResponseMessage());
            }

            // Incident alerts are requested whenever the response is non-null, whatever its
            // response code.
            fetchAlerts();

        } else {
            showToast(getString(R.string.something_wrong));
            webserviceFailure();
        }
    }

    @Override
    public void provideIncidentAlerts(GetIncidentAlertsResponse response) {

        if (!isAdded())
            return;

        if (response != null) {
            //success
            if (response.getResponseCode() == 0) {

                // This is checked before the alerts are appended, so the bottom layout shows only
                // when at least one emergency event was loaded.
                if (listItems.isEmpty())
                    bottomLayout.setVisibility(View.GONE);
                else
                    bottomLayout.setVisibility(View.VISIBLE);

                if (!response.getIncidentAlerts().isEmpty())
                    listItems.addAll(response.getIncidentAlerts());

                if (listItems.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    alertList.setVisibility(View.GONE);
                } else {
                    alertList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    setupAdapter();
                    // Only events carry a help status, so the pending-dialog search runs only when
                    // there are events.
                    if(!emergencyEvents.isEmpty())
                        openPendingAlertDialog();
                }
            }
            // failure
            else {
                showToast(response.getResponseMessage());
            }
        } else {
            incidentAlertWebserviceFailed();
        }
    }

    @Override
    public void refreshScreen() {
        // The presenters are injected and given this view before applyStoredFilter starts the
        // chain, because the results come back through provideData and provideIncidentAlerts.
        getComponent().inject(this);
        presenter.setView(this);
        alertsPresenter.setView(this);
        applyStoredFilter();
    }
}
