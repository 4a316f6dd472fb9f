/*
 * Lists past Wi-Fi passes from the subscriptions response held statically by MyWifiFragment.
 * populateHistoricalPasses collects every DEACTIVATED or DELETED subscription into a
 * HistoricalPass that wraps one WiFiPass with formatted cost and dates. It hands the list to an
 * expandable list adapter and switches between the list and an empty-state layout. bindViews runs
 * it once the views are found, and refreshView runs it again on demand.
 */
package com.fenlerio.sleekapp.fragments.passes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.fragments.MyWifiFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.vouchers.adapters.HistoricalPassAdapter;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.HistoricalPass;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.WiFiPass;
import com.fenlerio.sleekapp.utils.DateUtils;

import java.util.ArrayList;

public class HistoricalFragment extends BaseFragment implements View.OnClickListener
{

    private ExpandableListView historicalPassesList;
    private LinearLayout historicalLayout;
    private LinearLayout contentNotAvailableLayout;

    private void populateHistoricalPasses()
    {
        // Does nothing while the response or context is null, so the views keep whatever they
        // showed before.
        if (MyWifiFragment.subscriptionsResponse != null && context != null)
        {
            if (MyWifiFragment.subscriptionsResponse.getResponseCode() == 0)
            {
                if (MyWifiFragment.subscriptionsResponse.getSubscriptionsInfo().size() != 0)
                {
                    ArrayList<HistoricalPass> subscriptionArrayList = new ArrayList<>();
                    for (GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionInformation : MyWifiFragment.subscriptionsResponse.getSubscriptionsInfo())
                    {
                        for (GetWiFiSubscriptionsResponse.SubscriptionsInfo.Subscription subscription : subscriptionInformation.getSubscriptions())
                        {
                            // Only ended subscriptions are listed. NEW and ACTIVE passes belong to
                            // the current-pass screen.
                            if (subscription.getStatus() == SubscriptionStatus.DEACTIVATED.getValue() || subscription.getStatus() == SubscriptionStatus.DELETED.getValue())
                            {
                                // Create subscription model
                                String passName = subscription.getProductName();
                                // Cost and dates are formatted the same way as on the current-pass
                                // screen: currency display name plus price, and "dd/MM/yy" dates.
                                String cost = getApp().getCurrencyNames().get(MyWifiFragment.subscriptionsResponse.getCurrency()) + subscription.getProductprice();
                                String purchaseDate = DateUtils.convertDateFormat(subscription.getDateCreated(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                String startDate = DateUtils.convertDateFormat(subscription.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                int daysAvailable = subscription.getDurationInDays();
                                String endDate = DateUtils.convertDateFormat(subscription.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy");
                                HistoricalPass activeGuestPassSubscription = new HistoricalPass();
                                activeGuestPassSubscription.setHistoricalPassName(passName);
                                // Every listed pass is marked expired, with zero days remaining.
                                // Days available keeps the original duration.
                                activeGuestPassSubscription.setExpired(true);
                                WiFiPass wiFiPass = new WiFiPass();
                                wiFiPass.setCost(cost);
                                wiFiPass.setPurchaseDate(purchaseDate);
                                wiFiPass.setStartDate(startDate);
                                wiFiPass.setDaysRemaining("0");
                                wiFiPass.setDaysAvailable(daysAvailable + "");
                                wiFiPass.setEndDate(endDate);
                                ArrayList<WiFiPass> wiFiPassArrayList = new ArrayList<>();
                                wiFiPassArrayList.add(wiFiPass);
                                activeGuestPassSubscription.setWiFiPassArrayList(wiFiPassArrayList);
                                subscriptionArrayList.add(activeGuestPassSubscription);
                            }
                        }

                        // Runs once per info entry, on the list gathered so far. The list only
                        // grows, so once any ended pass is found the list view stays visible, and
                        // a new adapter replaces the old one for each later entry.
                        if (subscriptionArrayList.isEmpty())
                        {
                            historicalLayout.setVisibility(View.GONE);
                            contentNotAvailableLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            historicalPassesList.setAdapter(new HistoricalPassAdapter(context, subscriptionArrayList)
                            {
                                @Override
                                public void onHistoricalPassSelected(int position, boolean selected)
                                {
                                    // The flag is taken as the group's current state: false
                                    // expands the group at that position, and true collapses it.
                                    if (!selected)
                                    {
                                        historicalPassesList.expandGroup(position);
                                    }
                                    else
                                    {
                                        historicalPassesList.collapseGroup(position);
                                    }
                                }
                            });
                            historicalLayout.setVisibility(View.VISIBLE);
                            contentNotAvailableLayout.setVisibility(View.GONE);
                        }

                    }
                }
                else
                {
                    // An empty info list shows the empty-state layout.
                    historicalLayout.setVisibility(View.GONE);
                    contentNotAvailableLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // A non-zero response code only shows the server message and leaves the views
                // unchanged.
                getApp().showToast(MyWifiFragment.subscriptionsResponse.getResponseMessage());
            }
        }
    }

    private void bindViews(View view)
    {
        historicalPassesList = (ExpandableListView) view.findViewById(R.id.historicalPassesList);
        historicalLayout = (LinearLayout) view.findViewById(R.id.historicalLayout);
        contentNotAvailableLayout = (LinearLayout) view.findViewById(R.id.contentNotAvailableLayout);
        view.findViewById(R.id.availableHotspotButton).setOnClickListener(this);
        // The list is filled during view creation, so the returned view is already populated when
        // the response is available.
        populateHistoricalPasses();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.availableHotspotButton:
                changeFragment(new HotspotLocatorFragment(), getString(R.string.locate_a_hotspot_toolbar_title));
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.historical, null);
        bindViews(view);
        return view;
    }


    public void refreshView()
    {
        // Rebuilds the list from the current static response, creating a new adapter whenever any
        // ended pass is found.
        populateHistoricalPasses();
    }
}
