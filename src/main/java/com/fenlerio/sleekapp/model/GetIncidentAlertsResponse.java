/*
 * BaseResponse reply that adds the incident alerts Gson reads from the IncidentAlerts key; the
 * list is null when the key is absent.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetIncidentAlertsResponse extends BaseResponse {

    @SerializedName("IncidentAlerts")
    private List<IncidentAlert> incidentAlerts;

    public List<IncidentAlert> getIncidentAlerts() {

        return incidentAlerts;
    }
}
