/*
 * Trips view contract: a GetTripsResponse result, a failure signal, and loading show and hide.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.GetTripsResponse;

public interface TripsView extends LoadingView {
    void provideData(GetTripsResponse response);

    void webserviceFailure();
}
