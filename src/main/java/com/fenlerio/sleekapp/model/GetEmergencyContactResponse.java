/*
 * BaseResponse reply that adds the emergency contact list and can be passed as a Parcelable, with
 * the base fields parceled ahead of the list.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetEmergencyContactResponse extends BaseResponse {

    @SerializedName("EmergencyContactList")
    private List<EmergencyContact> emergencyContactList;

    /**
     * Reads the base fields through super(in) before the list, matching writeToParcel. The list is
     * rebuilt with EmergencyContact.CREATOR and is null if it was written as null.
     */
    protected GetEmergencyContactResponse(Parcel in) {
        super(in);
        this.emergencyContactList = in.createTypedArrayList(EmergencyContact.CREATOR);
    }

    public static final Parcelable.Creator<GetEmergencyContactResponse> CREATOR = new Parcelable.Creator<GetEmergencyContactResponse>() {
        @Override
        public GetEmergencyContactResponse createFromParcel(Parcel source) {
            return new GetEmergencyContactResponse(source);
        }

        @Override
        public GetEmergencyContactResponse[] newArray(int size) {
            return new GetEmergencyContactResponse[size];
        }
    };

    public List<EmergencyContact> getEmergencyContactList() {
        return emergencyContactList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.emergencyContactList);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
