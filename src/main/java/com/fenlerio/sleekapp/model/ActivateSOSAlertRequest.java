/*
 * A Gson request body for activating an SOS alert. It carries a trip, an emergency contact and the
 * two flags AddTrip and AddContact. Fields are set through setters only, and @Expose includes them
 * when Gson is set to serialize only exposed fields.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateSOSAlertRequest {

    @Expose
    @SerializedName("Trip")
    private Trip trip;

    /**
     * The addContact and addTrip flags are primitive booleans, so they are sent as false unless
     * they are set.
     */
    @Expose
    @SerializedName("AddContact")
    private boolean addContact;

    @Expose
    @SerializedName("AddTrip")
    private boolean addTrip;

    @Expose
    @SerializedName("EmergencyContact")
    private EmergencyContact emergencyContact;

    public void setAddContact(boolean addContact) {
        this.addContact = addContact;
    }

    public void setAddTrip(boolean addTrip) {
        this.addTrip = addTrip;
    }

    public void setEmergencyContact(EmergencyContact emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
