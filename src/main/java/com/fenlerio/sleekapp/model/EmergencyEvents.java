/*
 * Holds one emergency event as Gson fills it from JSON and lets it pass between Android components
 * as a Parcelable. Gson binds the annotated fields by their JSON keys. The Parcel constructor and
 * writeToParcel copy six fields in one fixed order, and both sides must stay in step.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EmergencyEvents implements Parcelable {
    @SerializedName("EventId")
    private int eventId;
    @SerializedName("HelpStatus")
    private int helpStatus;
    @SerializedName("HelpStatusChangeDate")
    private String helpStatusChangeDate;
    @SerializedName("DateCreated")
    private String dateCreated;
    private Date creationDate;
    @SerializedName("EmergencyContactsMessaged")
    private int emergencyContactsMessaged;
    @SerializedName("IncidentInfo")
    private IncidentAlert incidentAlert;

    public EmergencyEvents(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: eventId, helpStatus,
     * helpStatusChangeDate, dateCreated, emergencyContactsMessaged, incidentAlert. Adding or
     * moving a field on one side only shifts every later read.
     */
    protected EmergencyEvents(Parcel in) {
        eventId = in.readInt();
        helpStatus = in.readInt();
        helpStatusChangeDate = in.readString();
        dateCreated = in.readString();
        emergencyContactsMessaged = in.readInt();
        // Uses the IncidentAlert class loader so the nested Parcelable's class can be found; a
        // null written by writeParcelable comes back as null.
        incidentAlert = in.readParcelable(IncidentAlert.class.getClassLoader());
    }

    public static final Creator<EmergencyEvents> CREATOR = new Creator<EmergencyEvents>() {
        @Override
        public EmergencyEvents createFromParcel(Parcel in) {
            return new EmergencyEvents(in);
        }

        @Override
        public EmergencyEvents[] newArray(int size) {
            return new EmergencyEvents[size];
        }
    };

    public Date getCreationDate() {
        return creationDate;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public int getEmergencyContactsMessaged() {
        return emergencyContactsMessaged;
    }

    public int getEventId() {
        return eventId;
    }

    public int getHelpStatus() {
        return helpStatus;
    }

    public String getHelpStatusChangeDate() {
        return helpStatusChangeDate;
    }

    public IncidentAlert getIncidentAlert() {
        return incidentAlert;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEmergencyContactsMessaged(int emergencyContactsMessaged) {
        this.emergencyContactsMessaged = emergencyContactsMessaged;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setHelpStatus(int helpStatus) {
        this.helpStatus = helpStatus;
    }

    public void setHelpStatusChangeDate(String helpStatusChangeDate) {
        this.helpStatusChangeDate = helpStatusChangeDate;
    }

    public void setIncidentAlert(IncidentAlert incidentAlert) {
        this.incidentAlert = incidentAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
        dest.writeInt(helpStatus);
        dest.writeString(helpStatusChangeDate);
        dest.writeString(dateCreated);
        dest.writeInt(emergencyContactsMessaged);
        // The flags are passed on so the nested IncidentAlert writes itself under the same context
        // as this object.
        dest.writeParcelable(incidentAlert, flags);
    }
}
