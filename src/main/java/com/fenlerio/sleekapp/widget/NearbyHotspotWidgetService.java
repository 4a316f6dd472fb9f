/*
 * Supplies the list's RemoteViewsFactory, built over UpdateHotspotService's static nearbyHotspots
 * and the adapter intent that identifies the widget.
 */
package com.fenlerio.sleekapp.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NearbyHotspotWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new HotspotRemoteViewsFactory(this.getApplicationContext(), UpdateHotspotService.nearbyHotspots, intent));
    }
}
