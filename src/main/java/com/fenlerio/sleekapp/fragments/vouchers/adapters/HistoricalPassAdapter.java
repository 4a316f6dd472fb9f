/*
 * Feeds an expandable list where each historical pass is a group and its Wi-Fi passes are the
 * child rows beneath it. Group and child lookups both go through the list handed to the
 * constructor. Every call to getGroupView or getChildView inflates a new row. Subclasses supply
 * onHistoricalPassSelected, which a group row click calls.
 */
package com.fenlerio.sleekapp.fragments.vouchers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.HistoricalPass;
import com.fenlerio.sleekapp.model.WiFiPass;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;

public abstract class HistoricalPassAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference and read on every call, so counts and rows follow whatever the list holds
     * when the list view asks.
     */
    private ArrayList<HistoricalPass> historicalPasses;
    private LayoutInflater inflater;

    public HistoricalPassAdapter(Context context, ArrayList<HistoricalPass> historicalPasses) {
        this.historicalPasses = historicalPasses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return historicalPasses.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The count comes from the group's own pass list; a historical pass holding three Wi-Fi
        // passes shows three child rows.
        return getGroup(i).getWiFiPassArrayList().size();
    }

    @Override
    public HistoricalPass getGroup(int i) {
        return historicalPasses.get(i);
    }

    @Override
    public WiFiPass getChild(int i, int i1) {
        return getGroup(i).getWiFiPassArrayList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // All group and child ids are 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.historical_pass_parent_layout, null);
        final ImageView arrowImage = (ImageView) view.findViewById(R.id.forwardArrowImage);
        CustomFontTextView historicalPassNameTV = (CustomFontTextView) view.findViewById(R.id.historicalPassName);
        historicalPassNameTV.setText(getGroup(groupPosition).getHistoricalPassName());
        historicalPassNameTV.setSelected(true);
        // The arrow's selected state mirrors expansion, so its drawable can tell open groups from
        // closed ones.
        arrowImage.setSelected(isExpanded);
        // The listener captures groupPosition and isExpanded as they were when this row was built,
        // and resetting the arrow from that same captured value leaves it unchanged until the row
        // is rebuilt.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHistoricalPassSelected(groupPosition, isExpanded);
                arrowImage.setSelected(isExpanded);
            }
        });

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.current_pass_child_layout, null);
        // The child layout is shared with current passes; hiding the active button and showing the
        // expired label marks each row as a past pass.
        view.findViewById(R.id.activeButton).setVisibility(View.GONE);
        view.findViewById(R.id.expiredTV).setVisibility(View.VISIBLE);
        CustomFontTextView costTV = (CustomFontTextView) view.findViewById(R.id.costTextView);
        CustomFontTextView purchaseDateTV = (CustomFontTextView) view.findViewById(R.id.purchaseDateTextView);
        CustomFontTextView startDateTV = (CustomFontTextView) view.findViewById(R.id.startDateTextView);
        CustomFontTextView daysAvailableTV = (CustomFontTextView) view.findViewById(R.id.daysAvailableTextView);
        CustomFontTextView daysRemainingTV = (CustomFontTextView) view.findViewById(R.id.daysRemainingTextView);
        CustomFontTextView endDateTV = (CustomFontTextView) view.findViewById(R.id.endDateTextView);

        startDateTV.setSelected(true);
        endDateTV.setSelected(true);

        WiFiPass wiFiPass = getChild(i, i1);
        costTV.setText(wiFiPass.getCost());
        purchaseDateTV.setText(wiFiPass.getPurchaseDate());
        startDateTV.setText(wiFiPass.getStartDate());
        daysAvailableTV.setText(wiFiPass.getDaysAvailable());
        daysRemainingTV.setText(wiFiPass.getDaysRemaining());
        endDateTV.setText(wiFiPass.getEndDate());

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows report as not selectable, so taps are handled only through the group rows'
        // click listener.
        return false;
    }

    /**
     * Receives the clicked group's position and its expansion state when the row was built; the
     * subclass decides what to do with it.
     */
    public abstract void onHistoricalPassSelected(int position, boolean isSelected);
}
