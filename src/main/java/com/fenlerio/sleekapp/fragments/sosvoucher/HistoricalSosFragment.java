/*
 * Lists past SOS subscriptions from the response shared in SosAlertsFragment.sosAlertsData.
 * onCreateView looks up the list, the message and the content views, then calls refreshData.
 * refreshData filters the subscriptions and either binds them to a SosAlertHistoryAdapter or shows
 * the no-subscription message. refreshData relies on setupViews having run first, since it uses
 * the view fields set there.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.adapter.SosAlertHistoryAdapter;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class HistoricalSosFragment extends BaseFragment {

    private RecyclerView historyList;
    private CustomFontTextView noSubscriptionText;
    private LinearLayout contentLayout;

    private void setupViews(View v) {
        historyList = (RecyclerView) v.findViewById(R.id.historicalSOSList);
        noSubscriptionText = (CustomFontTextView) v.findViewById(R.id.noSubscriptionText);
        contentLayout = (LinearLayout) v.findViewById(R.id.sosContentLayout);
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_sos_historical, null);
        setupViews(v);
        return v;
    }

    public void refreshData() {
        // Uses the shared SOS data; until it has loaded, the list is treated as empty.
        List<SosAlertSubscriptionsInfo> infoList = SosAlertsFragment.sosAlertsData != null
                ? SosAlertsFragment.sosAlertsData.getSubscriptionsInfoList()
                : new ArrayList<SosAlertSubscriptionsInfo>();
        List<SosAlertSubscriptionsInfo> historyTabData = new ArrayList<>();
        boolean foundSubscription = false;
        // Keeps only DEACTIVATED or DELETED entries, in list order. For statuses ACTIVE, DELETED
        // and DEACTIVATED the adapter gets the second and third entries, and foundSubscription is
        // true exactly when historyTabData is non-empty.
        for (SosAlertSubscriptionsInfo info : infoList) {
            if (info.getStatus() == SubscriptionStatus.DEACTIVATED.getValue() || info.getStatus() == SubscriptionStatus.DELETED.getValue()) {
                foundSubscription = true;
                historyTabData.add(info);
            }
        }

        // Both views are set on each call so that whichever state was shown before is replaced.
        // With no match, any earlier adapter stays on the RecyclerView but is hidden along with
        // contentLayout.
        if (foundSubscription) {
            contentLayout.setVisibility(View.VISIBLE);
            noSubscriptionText.setVisibility(View.GONE);
            SosAlertHistoryAdapter historyListAdapter = new SosAlertHistoryAdapter(context, historyTabData);
            historyList.setAdapter(historyListAdapter);
        } else {
            noSubscriptionText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }
}
