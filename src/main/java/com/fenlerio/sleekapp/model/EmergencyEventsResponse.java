/*
 * Gson reply that adds the list found under the EmergencyEvents key to BaseResponse; the list
 * stays null when that key is absent.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmergencyEventsResponse extends BaseResponse {

    @SerializedName("EmergencyEvents")
    private List<EmergencyEvents> emergencyEventsList;
    public List<EmergencyEvents> getEmergencyEventsList() {
        return emergencyEventsList;
    }
}
