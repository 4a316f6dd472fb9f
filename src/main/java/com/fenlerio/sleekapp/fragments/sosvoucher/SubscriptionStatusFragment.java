/*
 * Shows the current SOS subscription from the shared SosAlertsFragment.sosAlertsData and routes
 * its buttons. onCreateView inflates the layout, and setupViews finds the views, attaches this
 * fragment as click listener, then calls refreshData. refreshData fills the details from the first
 * new or active subscription, toggles the activate and active buttons, and records the found
 * status, or 0, on the user through User.updateSOSSubscriptionStatus. onClick opens the alert
 * board or the emergency contacts screen, or starts activation.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public class SubscriptionStatusFragment extends BaseFragment implements View.OnClickListener {

    private CustomFontButton activateNowButton;
    private CustomFontTextView purchaseDateText, startDateText, daysAvailableText, daysRemainingText, endDateText, sosAlertPlanName, noSubscriptionText, costText;
    private RelativeLayout sosContentLayout;
    private CustomFontButton activeButton;

    private void setupViews(View v) {
        CustomFontButton emergencyContactButton = (CustomFontButton) v.findViewById(R.id.emergencyContactButton);
        CustomFontButton viewAlertBoard = (CustomFontButton) v.findViewById(R.id.viewAlertsButton);
        activeButton = (CustomFontButton) v.findViewById(R.id.activeButton);
        activateNowButton = (CustomFontButton) v.findViewById(R.id.activateNowButton);

        emergencyContactButton.setOnClickListener(this);
        viewAlertBoard.setOnClickListener(this);
        // activeButton gets no listener, so only activateNowButton reaches the activation case in
        // onClick.
        activateNowButton.setOnClickListener(this);


        costText = (CustomFontTextView) v.findViewById(R.id.costText);
        purchaseDateText = (CustomFontTextView) v.findViewById(R.id.purchaseDateText);
        startDateText = (CustomFontTextView) v.findViewById(R.id.startDateText);
        daysAvailableText = (CustomFontTextView) v.findViewById(R.id.daysAvailableText);
        daysRemainingText = (CustomFontTextView) v.findViewById(R.id.daysRemainingText);
        endDateText = (CustomFontTextView) v.findViewById(R.id.endDateText);
        sosAlertPlanName = (CustomFontTextView) v.findViewById(R.id.sosAlertPlanName);
        noSubscriptionText = (CustomFontTextView) v.findViewById(R.id.noSubscriptionText);
        sosContentLayout = (RelativeLayout) v.findViewById(R.id.sosContentLayout);
        // Runs during onCreateView, after every view above has been found. It shows nothing
        // until SosAlertsFragment.sosAlertsData has loaded.
        refreshData();
    }

    /**
     * Dispatches by view id; any id other than the three wired buttons does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAlertsButton:
                changeFragment(new SosAlertBoardFragment(), getString(R.string.sos_alerts_board));

                break;
            case R.id.emergencyContactButton:
                changeFragment(new EmergencyContactsFragment(), getString(R.string.emergency_contacts));
                break;
            case R.id.activateNowButton:
                startActivation();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_sos_currentpass, null);
        setupViews(v);
        return v;
    }

    public void refreshData() {
        // Until the shared SOS data has loaded there is nothing to show or store.
        if (SosAlertsFragment.sosAlertsData == null)
            return;
        List<SosAlertSubscriptionsInfo> infoList = SosAlertsFragment.sosAlertsData.getSubscriptionsInfoList();
        boolean foundSubscription = false;
        // Show the first new or active subscription
        for (SosAlertSubscriptionsInfo info : infoList) {
            // The loop stops at the first entry whose status is NEW or ACTIVE, so later matching
            // entries are never shown. For statuses DELETED, ACTIVE and NEW, the second entry is
            // shown.
            if (info.getStatus() == SubscriptionStatus.NEW.getValue() || info.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                foundSubscription = true;
                // The symbol is looked up by the subscription's currency code and placed before
                // the price, with the code repeated after a space. For a price of 25 the text is
                // the mapped symbol, then 25, a space and the code.
                String currencyString = getApp().getCurrencySymbols().get(info.getCurrency()) + info.getProductPrice() + " " + info.getCurrency();

                sosAlertPlanName.setText(info.getProductName());
                costText.setText(currencyString);
                // The purchase and start dates both come from getDateFrom. Each date string is
                // read with the input pattern shown and displayed as day/month/two-digit year.
                purchaseDateText.setText(DateUtils.convertDateFormat(info.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
                startDateText.setText(DateUtils.convertDateFormat(info.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
                endDateText.setText(DateUtils.convertDateFormat(info.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
                daysAvailableText.setText(String.valueOf(info.getDurationInDays()));

                // The day count between the from and to dates is clamped at 0, so a count of -3
                // shows as 0.
                int daysDiff = DateUtils.getCountOfDays(info.getDateFrom(), info.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");
                daysDiff = daysDiff < 0 ? 0 : daysDiff;
                daysRemainingText.setText(String.valueOf(daysDiff));

                // Only the two matched statuses can reach this point, so exactly one of these
                // branches runs.
                if (info.getStatus() == SubscriptionStatus.NEW.getValue()) {
                    activeButton.setVisibility(View.GONE);
                    activateNowButton.setVisibility(View.VISIBLE);
                } else if (info.getStatus() == SubscriptionStatus.ACTIVE.getValue()) {
                    activeButton.setVisibility(View.VISIBLE);
                    activateNowButton.setVisibility(View.GONE);
                }
                // Stores the matched status before leaving the loop; with no match, 0 is stored
                // below instead.
                User.updateSOSSubscriptionStatus(context, getApp(), info.getStatus());
                break;
            }
        }

        if (foundSubscription) {
            sosContentLayout.setVisibility(View.VISIBLE);
            noSubscriptionText.setVisibility(View.GONE);
        } else {
            noSubscriptionText.setVisibility(View.VISIBLE);
            sosContentLayout.setVisibility(View.GONE);
            User.updateSOSSubscriptionStatus(context, getApp(), 0);
        }
    }
}
