/*
 * Lists incident alerts fetched through an injected presenter, and acts as that presenter's view.
 * On view creation it injects dependencies, registers itself with the presenter and, when online,
 * requests alerts using the saved filter or a default one. When offline it shows a
 * connect-to-internet message and makes no request. The presenter reports back through the loading
 * callbacks and provideIncidentAlerts. That method either shows the list with a new adapter or
 * shows the empty message, and the adapter's map and share buttons route to helpers inherited from
 * the base fragment.
 */
package com.fenlerio.sleekapp.fragments.sosAlertHome;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.view.IncidentAlertView;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.filter.IncidentAlertPresenter;
import com.fenlerio.sleekapp.fragments.filter.SosAlertAdapter;
import com.fenlerio.sleekapp.model.Filter;
import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public class SOSAlertListFragment extends BaseFragment implements IncidentAlertView {

    /**
     * This field is package-private so that SOSAlertListFragmentMembersInjector, in the same
     * package, can assign it.
     */
    IncidentAlertPresenter presenter;

    private RecyclerView alertList;

    private CustomFontTextView loadingText;
    private CustomFontTextView noAlertsText;
    /**
     * Holds the last non-empty response list, and is set just before setupAdapter reads it.
     */
    private List<IncidentAlert> incidentAlerts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sos_alert_list_fragment, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alertList = (RecyclerView) view.findViewById(R.id.sosAlertBoardList);
        loadingText = (CustomFontTextView) view.findViewById(R.id.loadingText);
        noAlertsText = (CustomFontTextView) view.findViewById(R.id.noAlertsText);
        CustomFontTextView connectToInternetTextView = (CustomFontTextView) view.findViewById(R.id.connectToInternetTV);
        // Injection must come before setView, because presenter stays null until the injector
        // assigns it.
        getComponent().inject(this);
        presenter.setView(this);
        if (NetworkUtils.isConnected(context)) {
            connectToInternetTextView.setVisibility(View.GONE);
            loadIncidentAlerts();
        } else {
            connectToInternetTextView.setVisibility(View.VISIBLE);
        }
    }

    private void loadIncidentAlerts() {
        // Reads the filter saved under "filter_details", and falls back to the default filter when
        // none is stored.
        Filter filter = AppPreferences.getFilterDetails(context, "filter_details");
        if (filter == null) {
            presenter.getIncidentAlerts(Filter.getDefaultFilterObject());
        } else {
            presenter.getIncidentAlerts(filter);
        }
    }

    @Override
    public void incidentAlertWebserviceFailed() {

    }

    @Override
    public void provideIncidentAlerts(GetIncidentAlertsResponse getIncidentAlertsResponse) {
        // A response can arrive after the fragment is detached, and then getString and view
        // updates must be skipped.
        if (isAdded()) {
            if (getIncidentAlertsResponse != null) {
                // A response code of 0 means success, and any other code shows the server's
                // message as a toast.
                if (getIncidentAlertsResponse.getResponseCode() == 0) {
                    if (!getIncidentAlertsResponse.getIncidentAlerts().isEmpty()) {
                        incidentAlerts = getIncidentAlertsResponse.getIncidentAlerts();
                        alertList.setVisibility(View.VISIBLE);
                        noAlertsText.setVisibility(View.GONE);
                        setupAdapter();
                    } else {
                        noAlertsText.setVisibility(View.VISIBLE);
                        alertList.setVisibility(View.GONE);
                    }
                } else {
                    showToast(getIncidentAlertsResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    private void setupAdapter() {
        // Subclasses the adapter inline so that its map and share hooks can reach this fragment's
        // methods.
        SosAlertAdapter adapter = new SosAlertAdapter(incidentAlerts) {
            @Override
            public void mapButtonClicked(IncidentAlert incidentAlert) {
                showSOSDetailOnMap(incidentAlert);
            }

            @Override
            public void shareButtonClicked(IncidentAlert incidentAlert, String date) {
                // Shares the alert summary together with the date string that the adapter supplies
                // for that row.
                openShareIntent(incidentAlert.getSummary(), date, getString(R.string.share_sos_alert));
            }
        };
        alertList.setAdapter(adapter);
    }

    @Override
    public void showLoadingView() {
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        loadingText.setVisibility(View.GONE);
    }
}
