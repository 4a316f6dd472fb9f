/*
 * Stand-in for the device's app-widget service: an update for a widget id that is not on the home screen is ignored, as
 * the device's AppWidgetService does. Robolectric's ShadowAppWidgetManager throws a NullPointerException instead, which
 * UNWifiApp.updateWidget (run on log-out, among others) reaches through NearByHotspotWidgetProvider.onReceive: that one
 * updates id 0 when the broadcast names no single id.
 */
package stubs.device;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class DeviceAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (getAppWidgetInfo(appWidgetId) != null) {
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
