/*
 * Home-screen widget showing a WiFi pass summary and a list of nearby hotspots, with its layout
 * rebuilt from the boolean extras of the broadcast that triggers each rebuild. onUpdate draws each
 * widget from an empty intent and starts UpdateHotspotService for it. Any later broadcast that is
 * not a standard widget broadcast is turned into views by buildWidgetViews, and
 * applyHotspotListState handles the list half. The show-more state lives in AppPreferences:
 * onReceive flips it and buildWidgetViews reads it, so the flip must happen before the rebuild
 * within the same call. Retry buttons restart UpdateHotspotService, list taps come back here to
 * open MainActivity, and rows come from NearbyHotspotWidgetService.
 */
package com.fenlerio.sleekapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class NearByHotspotWidgetProvider extends AppWidgetProvider {

    /**
     * PendingIntents that differ only in extras are the same PendingIntent, so the widget id is
     * also the request code.
     */
    private PendingIntent createUpdateServiceIntent(Context context, int id) {
        Intent updateIntent = new Intent(context, UpdateHotspotService.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        return PendingIntent.getService(context, id, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action distinguishes SHOW_MORE from SHOW_LESS PendingIntents despite the equal request
     * code, and onReceive matches on it. It carries the extras of the intent the views were built
     * from, so the rebuild keeps the state.
     */
    private PendingIntent createActionIntent(Context context, int appWidgetId, String action, Intent state) {
        Intent intent = new Intent(context, NearByHotspotWidgetProvider.class);
        intent.putExtras(state);
        intent.setAction(action);
        intent.putExtra(action, true);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Matches the broadcasts that AppWidgetProvider.onReceive already dispatches, so onReceive
     * does not also rebuild views for them; any intent carrying EXTRA_APPWIDGET_IDS counts as
     * standard, whatever its action.
     */
    private static boolean isStandardWidgetBroadcast(Intent intent) {
        String action = intent.getAction();
        return intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                || AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action);
    }

    /**
     * Layout for users without a subscription. Building it also resets the show-more flag to
     * false, so the list section of a later rebuild starts collapsed.
     */
    private RemoteViews buildNoWifiPassViews(Context context) {
        RemoteViews frontViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_without_wifi_pass_layout_chubb);
        frontViews.setOnClickPendingIntent(R.id.openAppButton2, openChubbApp(context));

        AppPreferences.setShowMoreFlag(context, false);
        return frontViews;
    }

    /**
     * Starts from a layout chosen by subscription, then applies the flag extras in a fixed order,
     * and later blocks override the visibility set by earlier ones. For example,
     * SHOW_WIFI_PASS_VIEW together with SHOW_RETRY_WIFI_DETAILS ends with the error layout shown
     * and the main layout gone.
     */
    private RemoteViews buildWidgetViews(Context context, int appWidgetId, Intent intent) {

        RemoteViews frontViews = null;

        if (AppPreferences.isSubscriptionAvailable(context)) {
            frontViews = new RemoteViews(context.getPackageName(),
                    R.layout.new_widget_layout_chubb);
        } else {
            frontViews = buildNoWifiPassViews(context);
        }

        // This flag forces the no-subscription layout even for subscribers, and resets the
        // show-more flag a second time.
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_HOTSPOT_LIST_ONLY", false)) {
            frontViews = buildNoWifiPassViews(context);
        }

        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_LOADING", false)) {
            frontViews.setViewVisibility(R.id.loadingPanel, View.VISIBLE);
            frontViews.setViewVisibility(R.id.widgetMainLayout, View.GONE);
            frontViews.setViewVisibility(R.id.errorLayout_wifi_detail, View.GONE);
        }

        // Checked after the loading block, so when both flags are set the no-internet error with
        // its retry button replaces the loading panel.
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_INTERNET_NOT_AVAILABLE", false)) {
            frontViews.setViewVisibility(R.id.errorLayout_wifi_detail, View.VISIBLE);
            frontViews.setTextViewText(R.id.errorTV_wifi_detail, context.getString(R.string.no_internet_available_2));
            frontViews.setOnClickPendingIntent(R.id.retryButton_wifi_detail, createUpdateServiceIntent(
                    context, appWidgetId));
            frontViews.setViewVisibility(R.id.widgetMainLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingPanel, View.GONE);
        }

        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_WIFI_PASS_VIEW", false)) {

            frontViews.setViewVisibility(R.id.widgetMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.loadingPanel, View.GONE);
            frontViews.setViewVisibility(R.id.errorLayout_wifi_detail, View.GONE);

            String passName = intent.getStringExtra("WIFI_PASS_NAME");
            frontViews.setTextViewText(R.id.passNameTV, passName);

            // Days available become the progress maximum and days remaining the progress, both 0
            // when missing; 30 and 12 draw 12 of 30.
            int maxValue = intent.getIntExtra("WIFI_PASS_DAYS_AVAILABLE", 0);
            int progressValue = intent.getIntExtra("WIFI_PASS_DAYS_REMAINING", 0);

            String startDate = intent.getStringExtra("START_DATE");
            String endDate = intent.getStringExtra("END_DATE");

            frontViews.setTextViewText(R.id.startEndTV,
                    String.format(context.getString(R.string.start_end_text), startDate, endDate));

            // Zero remaining days shows the last-day text instead of a count; otherwise the number
            // is prefixed to the suffix string, e.g. 5 followed by days_left_2.
            if (progressValue == 0) {
                frontViews.setTextViewText(R.id.daysLeftTV, context.getString(R.string.last_day));
            } else {
                frontViews.setTextViewText(R.id.daysLeftTV,
                        progressValue + context.getString(R.string.days_left_2));
            }

            // RemoteViews invokes these methods by name on the progress view in the widget host's
            // process.
            frontViews.setInt(R.id.circularProgressbar, "setMax", maxValue);
            frontViews.setInt(R.id.circularProgressbar, "setProgress", progressValue);
            frontViews.setOnClickPendingIntent(R.id.openAppButton, openChubbApp(context));
            
        }

        // When the flag is true the list is open: the button shows the show-less text and carries
        // the SHOW_MORE action, which onReceive answers by setting the flag to false. The false
        // branch mirrors this with SHOW_LESS.
        if (AppPreferences.getShowMoreFlag(context)) {
            frontViews.setTextViewText(R.id.showMoreButton, context.getString(R.string.show_less));
            frontViews.setOnClickPendingIntent(R.id.showMoreButton,
                    createActionIntent(context, appWidgetId, "com.fenlerio.sleekapp.SHOW_MORE", intent));
            frontViews.setViewVisibility(R.id.nearbyListLayout, View.VISIBLE);

        } else {
            frontViews.setTextViewText(R.id.showMoreButton, context.getString(R.string.show_more_2));
            frontViews.setOnClickPendingIntent(R.id.showMoreButton,
                    createActionIntent(context, appWidgetId, "com.fenlerio.sleekapp.SHOW_LESS", intent));
            frontViews.setViewVisibility(R.id.nearbyListLayout, View.GONE);
        }

        // Placed after the show-more block, so this error state still overrides the pass views
        // whatever the list toggle says.
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_RETRY_WIFI_DETAILS", false)) {
            frontViews.setViewVisibility(R.id.errorLayout_wifi_detail, View.VISIBLE);
            frontViews.setTextViewText(R.id.errorTV_wifi_detail, context.getString(R.string.something_went_wrong));
            frontViews.setViewVisibility(R.id.widgetMainLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingPanel, View.GONE);
            frontViews.setOnClickPendingIntent(R.id.retryButton_wifi_detail, createUpdateServiceIntent(
                    context, appWidgetId));
        }

        // Each row's fill-in intent completes this template. It is set on every rebuild, even when
        // no adapter is bound.
        frontViews.setPendingIntentTemplate(R.id.hotspotList,
                createListItemClickIntent(context, appWidgetId));

        // The list state is applied last and does not depend on which pass state was chosen above.
        applyHotspotListState(context, appWidgetId, intent, frontViews);

        return frontViews;
    }

    /**
     * Same last-wins rule for the list area: every block sets all the list views it touches, so
     * when several flags are set the last block in this order decides. When no flag is set, the
     * layout's own defaults stand.
     */
    private void applyHotspotListState(Context context,
                                       int appWidgetId,
                                       Intent intent,
                                       RemoteViews frontViews) {
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_LOADING_HOTSPOT_LIST", false)) {
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.GONE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.GONE);
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.GONE);
        }

        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_HOTSPOT_LIST", false)) {
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.GONE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.GONE);
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.GONE);

            // Only this state binds the adapter, so rows are fetched only when the list itself is
            // shown.
            bindHotspotListAdapter(frontViews, context, appWidgetId);
        }

        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_HOTSPOT_NOT_AVAILABLE", false)) {
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.GONE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.GONE);
        }

        // GPS being off is shown through the shared error layout with the location message and a
        // retry button, while unableToGetLocationTV stays hidden like in every other block here.
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_ENABLE_GPS", false)) {
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.GONE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.GONE);
            frontViews.setTextViewText(R.id.errorTV_hotspot_list, context.getString(R.string.unable_to_get_location));
            frontViews.setOnClickPendingIntent(R.id.retryButton_hotspot_list,
                    createUpdateServiceIntent(context, appWidgetId));
        }
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_RETRY_HOTSPOT_LIST", false)) {
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.GONE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.GONE);
            frontViews.setTextViewText(R.id.errorTV_hotspot_list, context.getString(R.string.something_went_wrong));
            frontViews.setOnClickPendingIntent(R.id.retryButton_hotspot_list,
                    createUpdateServiceIntent(context, appWidgetId));
        }
        if (intent.getBooleanExtra("com.fenlerio.sleekapp.SHOW_INTERNET_NOT_AVAILABLE_ON_HOTSPOT_LIST", false)) {
            frontViews.setViewVisibility(R.id.errorLayout_hotspot_list, View.VISIBLE);
            frontViews.setViewVisibility(R.id.hotspotListMainLayout, View.VISIBLE);
            frontViews.setViewVisibility(R.id.unableToGetLocationTV, View.GONE);
            frontViews.setViewVisibility(R.id.hotspotListLayout, View.GONE);
            frontViews.setViewVisibility(R.id.loadingHotspotData, View.GONE);
            frontViews.setViewVisibility(R.id.noHotspotAvailableTV, View.GONE);
            frontViews.setTextViewText(R.id.errorTV_hotspot_list, context.getString(R.string.no_internet_available_2));
            frontViews.setOnClickPendingIntent(R.id.retryButton_hotspot_list,
                    createUpdateServiceIntent(context, appWidgetId));
        }
    }

    /**
     * Points the list at NearbyHotspotWidgetService for this widget id, so that service's factory
     * supplies the rows.
     */
    private void bindHotspotListAdapter(RemoteViews rv, Context context, int appWidgetId) {

        Intent intent = new Intent(context, NearbyHotspotWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unique data URI keeps the adapter intent distinct per widget
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.hotspotList, intent);
        // Tells the factory to reload its data even when the adapter intent is unchanged since the
        // last update.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.hotspotList);
    }

    /**
     * Every widget uses request code 0 and this action, so all widgets share one PendingIntent,
     * and each call replaces its extras with the latest widget id.
     */
    private PendingIntent createListItemClickIntent(Context context, int appWidgetId) {

        Intent clickIntent = new Intent(context, NearByHotspotWidgetProvider.class);
        clickIntent.setAction("com.fenlerio.sleekapp.LIST_ITEM_CLICK");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code 0 and no flags, so every open-app button shares one PendingIntent that launches
     * MainActivity.
     */
    public static PendingIntent openChubbApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider route standard broadcasts to onUpdate and the
        // related callbacks.
        super.onReceive(context, intent);

        // The flag is toggled before the rebuild below, so buildWidgetViews reads the new value:
        // SHOW_MORE sets it to false, and the rebuilt widget shows the collapsed list with the
        // show-more label.
        if(intent.getAction().equals("com.fenlerio.sleekapp.SHOW_MORE")) {
            AppPreferences.setShowMoreFlag(context, false);
        } else if(intent.getAction().equals("com.fenlerio.sleekapp.SHOW_LESS")){
            AppPreferences.setShowMoreFlag(context, true);
        }

        if(intent.getAction().equals("com.fenlerio.sleekapp.LIST_ITEM_CLICK")){

            Intent activityIntent = new Intent(context, MainActivity.class);
            // A broadcast receiver has no activity task, so starting an activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);

        }else if (!isStandardWidgetBroadcast(intent)) {

            // Every broadcast except LIST_ITEM_CLICK and the standard widget broadcasts rebuilds
            // the views from its own extras. A missing id defaults to 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews frontViews = buildWidgetViews(context, appWidgetId, intent);

            appWidgetManager.updateAppWidget(appWidgetId, frontViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int id : appWidgetIds) {
            // An empty intent sets no flags, so the widget shows only the base layout and the
            // stored show-more state until a later broadcast supplies flags.
            RemoteViews widgetViews = buildWidgetViews(context, id, new Intent());
            appWidgetManager.updateAppWidget(id, widgetViews);
            // Starts the refresh for each widget id with the same service intent that the retry
            // buttons send.
            Intent updateIntent = new Intent(context, UpdateHotspotService.class);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            context.startService(updateIntent);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
