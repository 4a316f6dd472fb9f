/*
 * Gson model for one reported device location: coordinates, altitude, course, speed, local and UTC
 * timestamps, and whether the account holder triggered the report. Each field is bound to a
 * capitalized JSON key by @SerializedName, so the Java field names, some capitalized and some not,
 * play no part in parsing. The fields are package-private, so code in the same package can read
 * them without the accessors.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

public class Location {


    @SerializedName("Altitude")
    double Altitude;

    @SerializedName("Course")
    double Course;

    @SerializedName("Latitude")
    double Latitude;

    /**
     * Kept as the raw string from the server, with no date parsing here.
     */
    @SerializedName("LocationDate")
    String locationDate;

    @SerializedName("LocationDateUtc")
    String locationDateUtc;

    @SerializedName("Longitude")
    double Longitude;

    @SerializedName("Speed")
    double Speed;

    @SerializedName("TriggeredByAccountHolder")
    boolean triggeredByAccountHolder;

    public double getAltitude() {
        return Altitude;
    }

    public double getCourse() {
        return Course;
    }

    public double getLatitude() {
        return Latitude;
    }

    public String getLocationDate() {
        return locationDate;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getSpeed() {
        return Speed;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public void setCourse(double course) {
        Course = course;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLocationDate(String locationDate) {
        this.locationDate = locationDate;
    }

    public void setLocationDateUtc(String locationDateUtc) {
        this.locationDateUtc = locationDateUtc;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }
}
