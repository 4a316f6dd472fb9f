/*
 * Holds one nearby Wi-Fi hotspot for a map and a list: SSID, coordinates, distance, a formatted
 * distance label and a network flag. NearByTypeAdapter fills it during Gson parsing and also sets
 * the label. It implements ClusterItem so a cluster manager can place it, using the SSID as both
 * title and snippet. It implements Parcelable so it can be passed inside a Parcel.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

public class NearByHotspot implements Parcelable, ClusterItem {

    @SerializedName("Latitude")
    private Double latitude;
    /**
     * Starts with a fixed non-null value, while latitude has no default. If latitude was never
     * set, getPosition throws when it unboxes null.
     */
    @SerializedName("Longitude")
    private Double longitude = 151.1957844;
    @SerializedName("SSID")
    private String sSID;
    @SerializedName("Distance")
    private Double distance;

    private boolean isUnitedNetwork;

    private String distanceToShow;

    /**
     * Every hotspot built with this constructor starts with the network flag set to true,
     * including each one that NearByTypeAdapter creates.
     */
    public NearByHotspot() {
        isUnitedNetwork = true;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDistanceToShow() {
        return distanceToShow;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(this.latitude, this.longitude);
    }

    public String getSSID() {
        return sSID;
    }

    @Override
    public String getSnippet() {
        return this.sSID;
    }

    @Override
    public String getTitle() {
        return this.sSID;
    }

    public boolean isUnitedNetwork() {
        return isUnitedNetwork;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setDistanceToShow(String distanceToShow) {
        this.distanceToShow = distanceToShow;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setSSID(String sSID) {
        this.sSID = sSID;
    }

    public void setUnitedNetwork(boolean unitedNetwork) {
        isUnitedNetwork = unitedNetwork;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor. writeValue records a type tag, so
     * the boxed Doubles come back as null when they were unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sSID);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(distance);
        dest.writeString(distanceToShow);
        dest.writeByte((byte) (isUnitedNetwork ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel wrote. The cast back to Double is valid because
     * writeValue tagged each value as a Double or null.
     */
    protected NearByHotspot(Parcel in) {
        sSID = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        distance = (Double) in.readValue(Double.class.getClassLoader());
        distanceToShow = in.readString();
        isUnitedNetwork = in.readByte() != 0;
    }

    public static final Creator<NearByHotspot> CREATOR = new Creator<NearByHotspot>() {
        @Override
        public NearByHotspot createFromParcel(Parcel in) {
            return new NearByHotspot(in);
        }

        @Override
        public NearByHotspot[] newArray(int size) {
            return new NearByHotspot[size];
        }
    };
}
