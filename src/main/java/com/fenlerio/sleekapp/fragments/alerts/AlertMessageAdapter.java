/*
 * Shows a mixed list of alert entries in a RecyclerView using four row layouts: date headers,
 * incident details, SOS responses and plain messages. getItemViewType passes each item's type
 * constant to onCreateViewHolder, which inflates the matching layout and creates its holder.
 * onBindViewHolder then picks a branch by the holder's class and copies the item's fields into the
 * views. The incident and SOS rows build a share string from the texts they display, and abstract
 * callbacks hand that string to a subclass. The item list is held by reference, so whoever changes
 * it must notify the adapter.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

abstract class AlertMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, stored as passed and not copied; getItemCount and every position lookup read
     * it directly, so a bound position must stay below its current size.
     */
    private List<AlertListItem> items;

    AlertMessageAdapter(List<AlertListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value becomes the viewType that onCreateViewHolder compares against the
        // four AlertListItem TYPE constants to choose a layout.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final AlertListItem item = items.get(position);

        // Branching on the holder's class works because onCreateViewHolder pairs each item type
        // with exactly one holder class.
        if (holder instanceof DateHeaderViewHolder) {
            DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
            dateHeaderViewHolder.dateText.setText(item.getDate());

        } else if (holder instanceof IncidentViewHolder) {
            final IncidentViewHolder incidentHolder = (IncidentViewHolder) holder;
            incidentHolder.countryText.setText(item.getCountry());
            incidentHolder.locationText.setText(item.getLocation());
            incidentHolder.dateText.setText(item.getDate());
            incidentHolder.incidentTypeText.setText(item.getIncidentType());
            incidentHolder.distanceText.setText(item.getDistance());
            incidentHolder.summeryTextLabel.setText(item.getSummeryText());
            // A new listener is set on every bind, replacing the one from whatever item this
            // recycled holder showed before. It reads the views at click time rather than the
            // item.
            incidentHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds label-then-value pairs separated by blank lines: country label,
                    // country value and two newlines, then location, date and incident type in the
                    // same way, and finally the summary. The distance is displayed but left out of
                    // the shared text.
                    String text = "";
                    text += incidentHolder.countryTextLabel.getValue();
                    text += incidentHolder.countryText.getValue() + "\n\n";
                    text += incidentHolder.locationTextLabel.getValue();
                    text += incidentHolder.locationText.getValue() + "\n\n";
                    text += incidentHolder.dateTextLabel.getValue();
                    text += incidentHolder.dateText.getValue() + "\n\n";
                    text += incidentHolder.incidentTypeTextLabel.getValue();
                    text += incidentHolder.incidentTypeText.getValue() + "\n\n";
                    // The summary is read from summeryTextLabel, the same view the bind step
                    // filled with the item's summary text.
                    text += incidentHolder.summeryTextLabel.getValue() + "\n\n";
                    onShareButtonClicked(text);
                }
            });

        } else if (holder instanceof SosResponseViewHolder) {
            final SosResponseViewHolder responseHolder = (SosResponseViewHolder) holder;
            responseHolder.respondedText.setText(item.getResponseMsg());
            responseHolder.statusText.setText(item.getStatusRecieved());
            responseHolder.ecText.setText(item.getNotificationSentMsg());
            responseHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = "";
                    text += "I am " + responseHolder.respondedText.getValue();
                    onShareSOSButtonClicked(text);
                }
            });

        } else if (holder instanceof UnitedMessageViewHolder) {
            final UnitedMessageViewHolder msgHolder = (UnitedMessageViewHolder) holder;
            // The plain message row takes its text from getSummery, while the incident row uses
            // getSummeryText.
            msgHolder.messageText.setText(item.getSummery());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == AlertListItem.TYPE_DATE) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout's root parameters resolve against it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_header_layout, parent, false);
            holder = new DateHeaderViewHolder(v);

        } else if (viewType == AlertListItem.TYPE_DETAILS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_msg_layout_1, parent, false);
            holder = new IncidentViewHolder(v);

        } else if (viewType == AlertListItem.TYPE_STATUS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_msg_layout_2, parent, false);
            holder = new SosResponseViewHolder(v);

        } else if (viewType == AlertListItem.TYPE_OTHER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_msg_layout_3, parent, false);
            holder = new UnitedMessageViewHolder(v);
        }
        return holder;
    }

    /**
     * Receives the assembled incident text when a row's share button is tapped; the subclass
     * decides how to share it.
     */
    public abstract void onShareButtonClicked(String text);

    /**
     * Receives the SOS response text built from the second row layout's share button.
     */
    public abstract void onShareSOSButtonClicked(String text);

    /**
     * Looks up the incident row's views once per inflated layout so each bind avoids repeated
     * searches. The label views are read only when the share text is composed.
     */
    public static class IncidentViewHolder extends RecyclerView.ViewHolder {

        FrameLayout shareButton;
        CustomFontTextView countryText, locationText, dateText, incidentTypeText, summeryText, countryTextLabel, locationTextLabel, dateTextLabel, incidentTypeTextLabel, summeryTextLabel, poweredByTextLabel, distanceText;

        public IncidentViewHolder(View itemView) {
            super(itemView);

            // Each lookup expects alert_msg_layout_1 to contain these ids and casts the result to
            // the stated view type.
            shareButton = (FrameLayout) itemView.findViewById(R.id.shareButton);
            countryText = (CustomFontTextView) itemView.findViewById(R.id.countryText);
            locationText = (CustomFontTextView) itemView.findViewById(R.id.locationText);
            dateText = (CustomFontTextView) itemView.findViewById(R.id.dateText);
            incidentTypeText = (CustomFontTextView) itemView.findViewById(R.id.incidentTypeText);
            summeryText = (CustomFontTextView) itemView.findViewById(R.id.summeryText);
            countryTextLabel = (CustomFontTextView) itemView.findViewById(R.id.countryTextLabel);
            locationTextLabel = (CustomFontTextView) itemView.findViewById(R.id.locationTextLabel);
            dateTextLabel = (CustomFontTextView) itemView.findViewById(R.id.dateTextLabel);
            incidentTypeTextLabel = (CustomFontTextView) itemView.findViewById(R.id.incidentTypeTextLabel);
            summeryTextLabel = (CustomFontTextView) itemView.findViewById(R.id.summeryTextLabel);
            poweredByTextLabel = (CustomFontTextView) itemView.findViewById(R.id.paweredByTextLabel);
            distanceText = (CustomFontTextView) itemView.findViewById(R.id.distanceText);
        }

    }

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView dateText;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);

            dateText = (CustomFontTextView) itemView.findViewById(R.id.dateText);
        }
    }

    public static class SosResponseViewHolder extends RecyclerView.ViewHolder {

        FrameLayout shareButton;
        CustomFontTextView respondedText, statusText, ecText, respondedTextLabel, statusTextLabel, ecTextLabel, poweredByTextLabel2;

        public SosResponseViewHolder(View itemView) {
            super(itemView);

            // This row's share button has its own id, shareButton2, in alert_msg_layout_2.
            shareButton = (FrameLayout) itemView.findViewById(R.id.shareButton2);
            respondedText = (CustomFontTextView) itemView.findViewById(R.id.respondedText);
            statusText = (CustomFontTextView) itemView.findViewById(R.id.statusText);
            ecText = (CustomFontTextView) itemView.findViewById(R.id.ecText);
            respondedTextLabel = (CustomFontTextView) itemView.findViewById(R.id.respondedTextLabel);
            statusTextLabel = (CustomFontTextView) itemView.findViewById(R.id.statusTextLabel);
            ecTextLabel = (CustomFontTextView) itemView.findViewById(R.id.ecTextLabel);
            poweredByTextLabel2 = (CustomFontTextView) itemView.findViewById(R.id.paweredByTextLabel2);
        }
    }

    /**
     * Holder for the plain message layout, which has a single text view.
     */
    public static class UnitedMessageViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView messageText;

        public UnitedMessageViewHolder(View itemView) {
            super(itemView);

            messageText = (CustomFontTextView) itemView.findViewById(R.id.unitedMsgText);
        }
    }
}
