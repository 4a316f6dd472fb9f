/*
 * An abstract RecyclerView adapter that lists trips by name and adds one extra row at the end for
 * adding a trip; subclasses decide what row, delete and add taps do. The constructor copies the
 * given list and appends a blank Trip, so the last position is always the add row and every
 * earlier position is a trip row. getItemViewType tells onCreateViewHolder which layout to inflate
 * for a position. onBindViewHolder then attaches the click listeners that match the holder type.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

abstract public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Trip> trips;
    /**
     * The two view type values only need to differ. getItemViewType returns them, and
     * onCreateViewHolder compares against them to choose a layout.
     */
    private final  int contactViewType = 1;
    private final  int addMoreViewType = 0;
    private final Context context;

    public TripsAdapter(List<Trip> trips, Context context) {
        // Copying keeps the caller's list free of the extra blank Trip. For example, two trips
        // give three items: positions 0 and 1 are trips and position 2 is the add row.
        this.trips = new ArrayList<>(trips);
        this.trips.add(new Trip());
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return trips == null ? 0 : trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last index is the appended blank Trip, so that index always gets the add row.
        return position == trips.size() - 1 ? addMoreViewType : contactViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The blank Trip at the last position is also fetched, but only trip rows use it.
        final Trip trip = trips.get(position);
        if (holder instanceof ContactRowViewHolder) {
            ContactRowViewHolder contactRowViewHolder = (ContactRowViewHolder) holder;
            final String fullName = trip.getName();
            contactRowViewHolder.contactName.setText(fullName);
            contactRowViewHolder.contactRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tripSelected(trip);
                }
            });
            contactRowViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of using the bound position, so
                    // the index stays correct if rows have moved since binding.
                    deleteButtonClicked(holder.getAdapterPosition(), trip);
                }
            });
        } else if (holder instanceof AddMoreViewHolder) {
            AddMoreViewHolder viewHolder = (AddMoreViewHolder) holder;
            viewHolder.addMoreRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMoreTripRowSelected(holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == contactViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sos_contact_layout, viewGroup, false);
            viewHolder = new ContactRowViewHolder(v);
        } else if (viewType == addMoreViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_more_trips_layout, viewGroup, false);
            viewHolder = new AddMoreViewHolder(v);
        }
        return viewHolder;
    }

    public abstract void deleteButtonClicked(int adapterPosition, Trip trip);

    public abstract void tripSelected(Trip trip);

    public abstract void addMoreTripRowSelected(int adapterPosition);

    /**
     * Holder for a trip row. It reuses the contact row layout; contactName shows the trip's name,
     * and the row and delete frames receive the click listeners.
     */
    public static class ContactRowViewHolder extends RecyclerView.ViewHolder {
        private CustomFontTextView contactName;

        public FrameLayout contactRow;

        public FrameLayout deleteButton;

        public ContactRowViewHolder(View view) {
            super(view);
            contactName = (CustomFontTextView) view.findViewById(R.id.contactText);
            contactRow = (FrameLayout) view.findViewById(R.id.contactRow);
            deleteButton = (FrameLayout) view.findViewById(R.id.deleteButton);
        }
    }

    /**
     * Holder for the final row; onBindViewHolder sets the add-trip click listener on addMoreRow.
     */
    public static class AddMoreViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout addMoreRow;

        public AddMoreViewHolder(View view) {
            super(view);
            addMoreRow = (LinearLayout) view.findViewById(R.id.addMoreTripRow);
        }

    }

}
