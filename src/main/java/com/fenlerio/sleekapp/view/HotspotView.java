/*
 * View contract for nearby hotspot lookups: a list of results, a failure signal and the loading
 * states.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.NearByHotspot;

import java.util.List;

public interface HotspotView extends LoadingView {

    void provideHotspotData(List<NearByHotspot> nearByHotspots);

    void webserviceFailure();
}
