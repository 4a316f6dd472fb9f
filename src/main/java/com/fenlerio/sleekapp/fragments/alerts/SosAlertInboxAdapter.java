/*
 * Binds a mixed list of emergency events and incident alerts into one inbox row layout. Every row
 * shows the alert's icon, level name, summary and date through bindAlertFields. Emergency event
 * rows also show the impact-zone text and a status icon chosen by help status, while plain alert
 * rows hide both. Taps go to the abstract onMsgRowClicked, which receives the event, or null for a
 * plain alert, together with the alert.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.EmergencyEvents;
import com.fenlerio.sleekapp.model.IncidentAlert;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

abstract class SosAlertInboxAdapter extends RecyclerView.Adapter<SosAlertInboxAdapter.InboxViewHolder> {

    /**
     * Must hold only EmergencyEvents and IncidentAlert objects; anything else reaches the
     * IncidentAlert cast in onBindViewHolder and throws ClassCastException. The list is shared
     * with the caller and not copied.
     */
    private List<Object> rows;

    SosAlertInboxAdapter(List<Object> rows) {
        this.rows = rows;
    }

    @Override
    public int getItemCount() {

        return rows.size();
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {

        Object o = rows.get(position);

        if (o instanceof EmergencyEvents) {

            final EmergencyEvents emergencyEvents = (EmergencyEvents) o;

            // Every branch sets the visibility of circleIcon, impactZoneText and userStatusIcon,
            // because a recycled holder keeps whatever state the previous row left.
            holder.circleIcon.setVisibility(View.INVISIBLE);
            holder.impactZoneText.setVisibility(View.VISIBLE);

            // Help status 2 shows the safe drawable, 3 the res drawable and 1 the sos drawable.
            // Any other value, 0 for example, hides the status icon and shows the circle instead.
            if (emergencyEvents.getHelpStatus() == 2) {
                holder.userStatusIcon.setVisibility(View.VISIBLE);
                holder.userStatusIcon.setImageResource(R.drawable.safe);
            } else if (emergencyEvents.getHelpStatus() == 3) {
                holder.userStatusIcon.setVisibility(View.VISIBLE);
                holder.userStatusIcon.setImageResource(R.drawable.res);
            } else if (emergencyEvents.getHelpStatus() == 1) {
                holder.userStatusIcon.setVisibility(View.VISIBLE);
                holder.userStatusIcon.setImageResource(R.drawable.sos);
            } else {
                holder.userStatusIcon.setVisibility(View.GONE);
                holder.circleIcon.setVisibility(View.VISIBLE);
            }

            bindAlertFields(holder, emergencyEvents.getIncidentAlert());

            holder.alertRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event and its own incident alert are passed together so the receiver
                    // gets both.
                    onMsgRowClicked(emergencyEvents, emergencyEvents.getIncidentAlert());
                }
            });
        } else {
            final IncidentAlert incidentAlert = (IncidentAlert) o;

            holder.circleIcon.setVisibility(View.INVISIBLE);
            holder.impactZoneText.setVisibility(View.GONE);
            holder.userStatusIcon.setVisibility(View.GONE);
            bindAlertFields(holder, incidentAlert);

            holder.alertRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null event tells the receiver that this row is a plain alert with no event
                    // behind it.
                    onMsgRowClicked(null, incidentAlert);
                }
            });
        }
    }

    /**
     * Shared by both row kinds. The icon is the resource id returned by the alert's getIconBlue.
     */
    private void bindAlertFields(InboxViewHolder holder, IncidentAlert alert) {
        holder.inboxIcon.setImageResource(alert.getIconBlue());
        holder.levelNameText.setText(alert.getLevelNameForAlertMsg());
        holder.levelDetailText.setText(alert.getSummary());
        holder.levelTimeText.setText(alert.getDateShow());
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout serves every row, so viewType is ignored and every holder has the same views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sos_alert_inbox, parent, false);
        InboxViewHolder holder = new InboxViewHolder(view);

        return holder;
    }

    public abstract void onMsgRowClicked(EmergencyEvents item, IncidentAlert alert);

    public static class InboxViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout alertRow;
        private ImageView inboxIcon, circleIcon, userStatusIcon;
        private CustomFontTextView impactZoneText, levelNameText, levelDetailText, levelTimeText;

        public InboxViewHolder(View itemView) {
            super(itemView);

            alertRow = (RelativeLayout) itemView.findViewById(R.id.sosAlertMessageView);
            inboxIcon = (ImageView) itemView.findViewById(R.id.imageViewInboxIcon);
            circleIcon = (ImageView) itemView.findViewById(R.id.imageViewCircle);
            userStatusIcon = (ImageView) itemView.findViewById(R.id.imageViewUserStatus);
            impactZoneText = (CustomFontTextView) itemView.findViewById(R.id.textViewImpactZone);
            levelNameText = (CustomFontTextView) itemView.findViewById(R.id.textViewInboxLevelName);
            levelDetailText = (CustomFontTextView) itemView.findViewById(R.id.textViewInboxLevelDetail);
            levelTimeText = (CustomFontTextView) itemView.findViewById(R.id.textViewLevelTime);
        }
    }
}
