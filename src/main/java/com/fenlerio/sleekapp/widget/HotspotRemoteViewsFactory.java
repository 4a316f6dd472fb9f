/*
 * Supplies the rows of a home-screen widget's hotspot list. A RemoteViewsService hands it a list
 * of NearByHotspot, and the widget host calls getCount and getViewAt to build one row per entry
 * showing its SSID and distance. The lifecycle hooks do nothing, so each call reads whatever the
 * passed-in list holds at that moment.
 */
package com.fenlerio.sleekapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.model.NearByHotspot;

import java.util.List;

/**
 * This is a factory class to build list views for hotspot list.
 */

public class HotspotRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context = null;
    private List<NearByHotspot> hotspots;
    private int appWidgetId;


    public HotspotRemoteViewsFactory(Context context, List<NearByHotspot> hotspots, Intent intent) {
        this.context = context;
        this.hotspots = hotspots;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // A null list yields an empty widget list rather than an exception.
        return (hotspots != null ? hotspots.size() : 0);
    }

    @Override
    public RemoteViews getViewAt(int position) {

        final RemoteViews rowView = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_hotspot_row_layout_new_chubb);

        // The host asks only for positions below getCount, so the index stays within the same list
        // that getCount measured.
        NearByHotspot nearByHotspot = hotspots.get(position);

        rowView.setTextViewText(R.id.hotspotNameTV, nearByHotspot.getSSID());

        rowView.setTextViewText(R.id.distanceTV, nearByHotspot.getDistanceToShow());

        // The fill-in intent carries only the row position; Android merges it into the pending
        // intent template set on the collection view, so a tap on the location button reports
        // which row was chosen.
        Intent intent = new Intent();
        intent.putExtra("com.fenlerio.sleekapp.LIST_ITEM_CLICK", position);


        rowView.setOnClickFillInIntent(R.id.locationButton, intent);
        return rowView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
