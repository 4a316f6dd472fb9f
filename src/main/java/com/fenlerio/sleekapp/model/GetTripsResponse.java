/*
 * BaseResponse reply holding the trip list, parceled as the base fields followed by the list.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTripsResponse extends BaseResponse {

    @SerializedName("TripList")
    private List<Trip> tripList;

    /**
     * super(in) reads the BaseResponse fields first, matching writeToParcel. The list is rebuilt
     * with Trip.CREATOR, and a null list comes back as null.
     */
    protected GetTripsResponse(Parcel in) {
        super(in);
        this.tripList = in.createTypedArrayList(Trip.CREATOR);
    }

    public static final Parcelable.Creator<GetTripsResponse> CREATOR = new Parcelable.Creator<GetTripsResponse>() {
        @Override
        public GetTripsResponse createFromParcel(Parcel source) {
            return new GetTripsResponse(source);
        }

        @Override
        public GetTripsResponse[] newArray(int size) {
            return new GetTripsResponse[size];
        }
    };

    public List<Trip> getTripList() {
        return tripList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so a new field must be added after it, or before it, on both sides alike.
        dest.writeTypedList(this.tripList);
    }
}
