/*
 * Binds a list of incident alerts to expandable card rows. Tapping a card flips that alert's
 * selected flag and redraws the list, so only selected alerts show their detail section. Each row
 * fills its header and detail views from the alert's getters. The share button joins the label and
 * value texts on the card into one message, and share and map taps go to the abstract callbacks a
 * subclass supplies. Expansion state is kept on each IncidentAlert rather than in the holder, so
 * it follows the data when rows are recycled.
 */
package com.fenlerio.sleekapp.fragments.filter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public abstract class SosAlertAdapter extends RecyclerView.Adapter<SosAlertAdapter.SosAlertViewHolder> {

    /**
     * Holds the reference it was given; getItemCount and onBindViewHolder read it directly, so its
     * size must match what the RecyclerView was last told.
     */
    private List<IncidentAlert> items;

    public SosAlertAdapter(List<IncidentAlert> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the row's alert when its map button is tapped; the subclass decides what to do with
     * it.
     */
    public abstract void mapButtonClicked(IncidentAlert incidentAlert);

    /**
     * message is the multi-line label/value text built from the row's views at the moment of the
     * tap.
     */
    public abstract void shareButtonClicked(IncidentAlert incidentAlert,String message);

    @Override
    public void onBindViewHolder(final SosAlertViewHolder holder, int position) {
        final IncidentAlert incidentAlert = items.get(position);

        // Toggles this alert only and leaves the others as they are, so several cards can be open
        // at once; notifyDataSetChanged then rebinds every row, which reruns the visibility and
        // arrow code below.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incidentAlert.setSelected(!incidentAlert.isSelected());
                notifyDataSetChanged();
            }
        });

        // Visibility is set in both branches because a recycled holder may still carry the state
        // of the item it showed before.
        if (incidentAlert.isSelected()) {
            holder.childView.setVisibility(View.VISIBLE);
        } else {
            holder.childView.setVisibility(View.GONE);
        }

        // The arrow's selected state follows the same flag, so it stays in step with the child
        // view.
        holder.forwardArrowImage.setSelected(incidentAlert.isSelected());

        holder.levelNameText.setText(incidentAlert.getLevelName());
        holder.levelDetailText.setText(incidentAlert.getSummary());
        holder.summaryText.setText(incidentAlert.getSummary());
        holder.mainContainer.setBackgroundColor(incidentAlert.getBgColor());
        holder.levelIconImage.setImageResource(incidentAlert.getIcon());
        holder.countryNameText.setText(incidentAlert.getCountries());
        holder.locationNameText.setText(incidentAlert.getLocation());
        holder.typeNameText.setText(incidentAlert.getType());
        holder.categoryNameText.setText(incidentAlert.getLevelNameForAlertMsg());
        holder.startNameText.setText(incidentAlert.getDateStartTime());
        holder.timeText.setText(incidentAlert.getDateShow());
        holder.reportNameText.setText(incidentAlert.getReport());

        holder.shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built from getValue of each bound label and value view rather than from the
                // alert, so the message matches the card; each pair is label, then value, then a
                // blank line. For example, a summary label of "Summary: " and a summary of "Flood"
                // start the message with "Summary: Flood" followed by two newlines.
                String builder = holder.summaryLabel.getValue() + holder.summaryText.getValue() + "\n\n" +
                        holder.countryLabel.getValue() + holder.countryNameText.getValue() + "\n\n" +
                        holder.locationLabel.getValue() + holder.locationNameText.getValue() + "\n\n" +
                        holder.typeLabel.getValue() + holder.typeNameText.getValue() + "\n\n" +
                        holder.categoryLabel.getValue() + holder.categoryNameText.getValue() + "\n\n" +
                        holder.startLabel.getValue() + holder.startNameText.getValue() + "\n\n" +
                        holder.reportLabel.getValue() + holder.reportNameText.getValue() + "\n\n";

                shareButtonClicked(incidentAlert, builder);
            }
        });

        holder.mapButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapButtonClicked(incidentAlert);
            }
        });
    }

    @Override
    public SosAlertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still applies the layout params from the row's XML.
        View sosAlertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_sos_alerts_board, viewGroup, false);
        return new SosAlertViewHolder(sosAlertView);
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets content.
     */
    public static class SosAlertViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView forwardArrowImage;
        private RelativeLayout mainContainer;
        private RelativeLayout childView;
        private CustomFontTextView levelNameText;
        private CustomFontTextView levelDetailText;
        private ImageView levelIconImage;
        private CustomFontTextView countryNameText;
        private CustomFontTextView locationNameText;
        private CustomFontTextView typeNameText;
        private CustomFontTextView categoryNameText;
        private CustomFontTextView startNameText;
        private CustomFontTextView reportNameText;
        private RelativeLayout mapButtonLayout;
        private RelativeLayout shareButtonLayout;
        private CustomFontTextView timeText;
        private CustomFontTextView summaryText;
        private CustomFontTextView summaryLabel,countryLabel,locationLabel,typeLabel,categoryLabel,startLabel,reportLabel;

        public SosAlertViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.sosAlertView);
            forwardArrowImage = (ImageView) view.findViewById(R.id.forwardArrowImage);
            mainContainer = (RelativeLayout) view.findViewById(R.id.relativeMainContainer);
            childView = (RelativeLayout) view.findViewById(R.id.relativeChildView);
            levelIconImage = (ImageView) view.findViewById(R.id.imageViewLevelIcon);
            shareButtonLayout = (RelativeLayout) view.findViewById(R.id.relativeShareButton);

            levelNameText = (CustomFontTextView) view.findViewById(R.id.textViewLevelName);
            levelDetailText = (CustomFontTextView) view.findViewById(R.id.textViewLevelDetail);
            timeText = (CustomFontTextView) view.findViewById(R.id.textViewTime);
            summaryText = (CustomFontTextView) view.findViewById(R.id.textViewSummary);
            countryNameText = (CustomFontTextView) view.findViewById(R.id.textViewCountryName);
            locationNameText = (CustomFontTextView) view.findViewById(R.id.textViewLocationName);
            typeNameText = (CustomFontTextView) view.findViewById(R.id.textViewTypeName);
            categoryNameText = (CustomFontTextView) view.findViewById(R.id.textViewCategoryName);
            startNameText = (CustomFontTextView) view.findViewById(R.id.textViewStartName);
            reportNameText = (CustomFontTextView) view.findViewById(R.id.textViewReportName);
            shareButtonLayout = (RelativeLayout) view.findViewById(R.id.relativeShareButton);
            mapButtonLayout = (RelativeLayout) view.findViewById(R.id.relativeMapButton);

            summaryLabel=(CustomFontTextView) view.findViewById(R.id.textViewSummaryLabel);
            countryLabel=(CustomFontTextView) view.findViewById(R.id.textViewCountryLabel);
            locationLabel=(CustomFontTextView) view.findViewById(R.id.textViewLocationLabel);
            typeLabel=(CustomFontTextView) view.findViewById(R.id.textViewTypeLabel);
            categoryLabel=(CustomFontTextView) view.findViewById(R.id.textViewCategoryLabel);
            startLabel=(CustomFontTextView) view.findViewById(R.id.textViewStartLabel);
            reportLabel=(CustomFontTextView) view.findViewById(R.id.textViewReportLabel);
        }
    }

}
