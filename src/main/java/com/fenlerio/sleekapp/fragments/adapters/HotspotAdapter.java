/*
 * Abstract RecyclerView adapter that shows nearby hotspots in one row layout and leaves what a tap
 * does to subclasses. onCreateViewHolder inflates the row, and HotspotViewHolder looks up its
 * views once. onBindViewHolder fills those views from the hotspot at the position and routes row
 * taps to onHotspotSelected and map-button taps to showHotspotOnMap. The compact flag is fixed at
 * construction and hides the map button and distance after the normal visibility has been applied.
 */
package com.fenlerio.sleekapp.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.util.List;

public abstract class HotspotAdapter extends RecyclerView.Adapter<HotspotAdapter.HotspotViewHolder> {

    private final Context context;
    private List<NearByHotspot> hotspots;
    // When set, the map button and distance are hidden
    private boolean compact;


    public HotspotAdapter(List<NearByHotspot> hotspots, Context context) {
        this.hotspots = hotspots;
        this.context = context;
    }

    public HotspotAdapter(List<NearByHotspot> hotspots, Context context, boolean compact) {
        this(hotspots, context);
        this.compact = compact;
    }

    public abstract void onHotspotSelected(NearByHotspot hotspot, int position);

    public abstract void showHotspotOnMap(NearByHotspot hotspot);

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any hotspots are
        // supplied.
        return hotspots == null ? 0 : hotspots.size();
    }

    @Override
    public void onBindViewHolder(HotspotViewHolder holder, final int position) {
        final NearByHotspot hotspot = hotspots.get(position);
        holder.nameView.setText(hotspot.getSSID());
        // Even positions (0, 2, 4) are marked selected and odd ones are not. Both branches are
        // needed because a recycled row keeps its previous selected state.
        if (position % 2 == 0) {
            holder.rowLayout.setSelected(true);
        } else {
            holder.rowLayout.setSelected(false);
        }
        if (hotspot.isUnitedNetwork()) {
            holder.typeView.setText(context.getString(R.string.connect_to_wi_fi_hotspot));
        } else {
            // The type text is cleared explicitly so a recycled row does not keep the label from a
            // United network hotspot.
            holder.typeView.setText("");
        }
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when this row was bound.
                onHotspotSelected(hotspot, position);
            }
        });
        holder.distanceView.setText(hotspot.getDistanceToShow());
        // The button is hidden only when both latitude and longitude are null. INVISIBLE keeps its
        // space, so rows stay aligned.
        if (hotspot.getLatitude() == null && hotspot.getLongitude() == null) {
            holder.mapButton.setVisibility(View.INVISIBLE);
        } else {
            holder.mapButton.setVisibility(View.VISIBLE);
        }
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHotspotOnMap(hotspot);
            }
        });
        // This runs after the visibility set above and overrides it. Because compact never changes
        // after construction, nothing needs to restore these views.
        if (compact) {
            holder.mapButton.setVisibility(View.GONE);
            holder.distanceView.setVisibility(View.GONE);
        }
    }

    @Override
    public HotspotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.nearby_hotspot_row_layout, parent, false);
        HotspotViewHolder viewHolder = new HotspotViewHolder(itemView);
        return viewHolder;
    }


    public static class HotspotViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowLayout;
        private CustomFontTextView nameView;
        private CustomFontTextView typeView;
        private CustomFontTextView distanceView;
        private FrameLayout mapButton;

        public HotspotViewHolder(View view) {
            super(view);
            rowLayout = (LinearLayout) view.findViewById(R.id.nearByHotspotRow);
            nameView = (CustomFontTextView) view.findViewById(R.id.hotspotNameTV);
            typeView = (CustomFontTextView) view.findViewById(R.id.hotspotTypeTV);
            distanceView = (CustomFontTextView) view.findViewById(R.id.distanceTV);
            mapButton = (FrameLayout) view.findViewById(R.id.viewMapButton);

        }
    }
}
