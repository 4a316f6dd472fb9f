/*
 * Binds a list of SOS alert subscriptions to expandable cards. Each card shows the product name, a
 * price built from the app's currency symbol map, dates converted to dd/MM/yy, the duration in
 * days, and a day count between the start and end dates that never goes below zero. Tapping a card
 * toggles its detail section and marks the drop-down icon as selected while the details are open.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.LinkedHashMap;
import java.util.List;

public class SosAlertHistoryAdapter extends RecyclerView.Adapter<SosAlertHistoryAdapter.SosAlertViewHolder> {

    private List<SosAlertSubscriptionsInfo> subscriptions;
    private LinkedHashMap<String, String> currencySymbols;

    /**
     * The application context must be a UNWifiApp, or the cast throws. The symbol map is read once
     * here, and the list reference is stored as given.
     */
    public SosAlertHistoryAdapter(Context context, List<SosAlertSubscriptionsInfo> pendingSettlements) {
        this.subscriptions = pendingSettlements;
        this.currencySymbols = ((UNWifiApp) context.getApplicationContext()).getCurrencySymbols();
    }

    public static class SosAlertViewHolder extends RecyclerView.ViewHolder {

        private CardView historicalCard;
        private LinearLayout detailLayout;
        private ImageView dropDownIcon;
        private CustomFontTextView costText;
        private CustomFontTextView purchaseDateText;
        private CustomFontTextView startDateText;
        private CustomFontTextView daysAvailableText;
        private CustomFontTextView daysRemainingText;
        private CustomFontTextView endDateText;
        private CustomFontTextView alertNameText;

        public SosAlertViewHolder(View view) {
            super(view);
            historicalCard = (CardView) view.findViewById(R.id.historicalSOSView);
            detailLayout = (LinearLayout) view.findViewById(R.id.sosDetailLayout);
            dropDownIcon = (ImageView) view.findViewById(R.id.dropDownIcon);
            costText = (CustomFontTextView) view.findViewById(R.id.costText);
            purchaseDateText = (CustomFontTextView) view.findViewById(R.id.purchaseDateText);
            startDateText = (CustomFontTextView) view.findViewById(R.id.startDateText);
            daysAvailableText = (CustomFontTextView) view.findViewById(R.id.daysAvailableText);
            daysRemainingText = (CustomFontTextView) view.findViewById(R.id.daysRemainingText);
            endDateText = (CustomFontTextView) view.findViewById(R.id.endDateText);
            alertNameText = (CustomFontTextView) view.findViewById(R.id.historicalSOSAlertName);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; the adapter reports exactly its current size.
        return subscriptions.size();
    }

    @Override
    public void onBindViewHolder(SosAlertViewHolder holder, int position) {
        // Copied to a final local so the click listener can capture this holder.
        final SosAlertViewHolder vh = holder;

        // The listener is set again on every bind, so a recycled card always toggles the detail
        // layout of its own holder.
        vh.historicalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vh.detailLayout.getVisibility() == View.GONE) {
                    vh.detailLayout.setVisibility(View.VISIBLE);
                    vh.dropDownIcon.setSelected(true);
                } else {
                    vh.detailLayout.setVisibility(View.GONE);
                    vh.dropDownIcon.setSelected(false);
                }
            }
        });

        SosAlertSubscriptionsInfo subscriptionsInfo = subscriptions.get(position);

        vh.alertNameText.setText(subscriptionsInfo.getProductName());
        // Symbol, price, a space and the currency code are joined; e.g. currency "USD" mapped to
        // "$" with price 4.99 gives "$4.99 USD".
        String cost = currencySymbols.get(subscriptionsInfo.getCurrency()) + subscriptionsInfo.getProductPrice() + " " + subscriptionsInfo.getCurrency();
        vh.costText.setText(cost);

        // The input pattern has no time zone and only seconds precision; the output keeps only the
        // day, month and two-digit year.
        vh.purchaseDateText.setText(DateUtils.convertDateFormat(subscriptionsInfo.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
        vh.startDateText.setText(DateUtils.convertDateFormat(subscriptionsInfo.getDateFrom(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
        vh.endDateText.setText(DateUtils.convertDateFormat(subscriptionsInfo.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));
        vh.daysAvailableText.setText(String.valueOf(subscriptionsInfo.getDurationInDays()));

        // The count from getDateFrom to getDateTo is clamped so that a negative result shows as 0.
        int diff = DateUtils.getCountOfDays(subscriptionsInfo.getDateFrom(), subscriptionsInfo.getDateTo(), "yyyy-MM-dd'T'HH:mm:ss");
        if (diff < 0) {
            diff = 0;
        }
        vh.daysRemainingText.setText(String.valueOf(diff));
    }

    @Override
    public SosAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies layout params.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.historical_sos_alerts_list_layout, parent, false);

        return new SosAlertViewHolder(itemView);
    }


}
