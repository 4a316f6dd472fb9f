/*
 * View contract for incident alerts; unlike the other views, its failure callback has its own
 * name.
 */
package com.fenlerio.sleekapp.view;

import com.fenlerio.sleekapp.model.GetIncidentAlertsResponse;

public interface IncidentAlertView extends LoadingView {

    void provideIncidentAlerts(GetIncidentAlertsResponse response);

    void incidentAlertWebserviceFailed();
}
