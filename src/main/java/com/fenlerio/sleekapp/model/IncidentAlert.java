/*
 * Carries one incident alert parsed from JSON by Gson, plus display fields such as icons, colours,
 * level names, formatted dates and selection state that are set through setters. It implements
 * Parcelable so alerts can be passed inside a Parcel. It implements ClusterItem so a map cluster
 * manager can place it: the position comes from latitude and longitude, the title from location
 * and the snippet from summary. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel stores no field names.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Date;
import java.util.List;

public class IncidentAlert implements Parcelable, ClusterItem {

    private int icon;
    private int iconBlue;
    private int pinIcon;

    private String levelName;
    private String levelNameForAlertMsg;
    private String levelTime;
    private String dateStartTime;

    private Date creationDate;
    private String startDate;

    private int bgColor;

    private boolean selected;


    private String type;
    @SerializedName("Category")
    private int category;

    @SerializedName("Id")
    private int id;

    @SerializedName("RadiusInKm")
    private int radiusInKm;

    @SerializedName("SeverityLevel")
    private int severityLevel;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("Report")
    private String report;

    @SerializedName("Summary")
    private String summary;

    @SerializedName("Location")
    private String location;

    /**
     * The capitalized field name does not affect parsing, because Gson matches the DateCreated key
     * through the annotation.
     */
    @SerializedName("DateCreated")
    private String DateCreated;

    /**
     * The Countries JSON array arrives here as a list of strings. countries below is a separate
     * single string that is set through its own setter.
     */
    @SerializedName("Countries")
    private List<String> countryISOList;
    private String countries;


    @SerializedName("IncidentStartDate")
    private String incidentStartDate;

    @SerializedName("IncidentEndDate")
    private String incidentEndDate;

    private String dateShow;

    public IncidentAlert() {

    }

    /**
     * Rebuilds an alert from a Parcel. Each read must match the type and position of its write in
     * writeToParcel. Moving, adding or removing a field on only one side shifts every later value
     * and yields wrong data or a read failure.
     */
    protected IncidentAlert(Parcel in) {
        // Returns null when writeToParcel wrote a null list, so countryISOList can be null after
        // unparcelling.
        countryISOList = in.createStringArrayList();
        category = in.readInt();
        id = in.readInt();
        radiusInKm = in.readInt();
        severityLevel = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        report = in.readString();
        summary = in.readString();
        location = in.readString();
        DateCreated = in.readString();
        incidentEndDate = in.readString();
        incidentStartDate = in.readString();
        dateShow = in.readString();
        dateStartTime = in.readString();
        countries = in.readString();
        levelName = in.readString();
        levelNameForAlertMsg = in.readString();

        icon = in.readInt();
        iconBlue = in.readInt();
        bgColor = in.readInt();
        pinIcon = in.readInt();

        // -1 is the marker writeToParcel uses for a null date, so a Date whose millisecond value
        // is exactly -1 also comes back as null.
        long tmpCreationDate = in.readLong();
        creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
        selected = in.readByte() != 0;

        startDate = in.readString();
        type = in.readString();
        levelTime = in.readString();

    }

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to create
     * instances and arrays when reading from a Parcel.
     */
    public static final Creator<IncidentAlert> CREATOR = new Creator<IncidentAlert>() {
        @Override
        public IncidentAlert createFromParcel(Parcel in) {
            return new IncidentAlert(in);
        }

        @Override
        public IncidentAlert[] newArray(int size) {
            return new IncidentAlert[size];
        }
    };

    public int getBgColor() {
        return bgColor;
    }

    public int getCategory() {
        return category;
    }

    public String getCountries() {
        return countries;
    }

    public List<String> getCountryISOList() {
        return countryISOList;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public String getDateShow() {
        return dateShow;
    }

    public String getDateStartTime() {
        return dateStartTime;
    }

    public int getIcon() {
        return icon;
    }


    public int getIconBlue() {
        return iconBlue;
    }

    public int getId() {
        return id;
    }

    public String getIncidentEndDate() {
        return incidentEndDate;
    }

    public String getIncidentStartDate() {
        return incidentStartDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelNameForAlertMsg() {
        return levelNameForAlertMsg;
    }

    public String getLevelTime() {
        return levelTime;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPinIcon() {
        return pinIcon;
    }

    /**
     * Builds a new LatLng from the stored coordinates on every call. The cluster manager uses it
     * to place the marker.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public int getRadiusInKm() {
        return radiusInKm;
    }

    public String getReport() {
        return report;
    }

    public int getSeverityLevel() {
        return severityLevel;
    }

    /**
     * The marker's info text reuses the summary, while getTitle uses the location string.
     */
    @Override
    public String getSnippet() {
        return summary;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public String getTitle() {
        return location;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }



    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public void setCountryISOList(List<String> countryISOList) {
        this.countryISOList = countryISOList;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public void setDateShow(String dateShow) {
        this.dateShow = dateShow;
    }

    public void setDateStartTime(String dateStartTime) {
        this.dateStartTime = dateStartTime;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIconBlue(int iconBlue) {
        this.iconBlue = iconBlue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIncidentEndDate(String incidentEndDate) {
        this.incidentEndDate = incidentEndDate;
    }

    public void setIncidentStartDate(String incidentStartDate) {
        this.incidentStartDate = incidentStartDate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevelNameForAlertMsg(String levelNameForAlertMsg) {
        this.levelNameForAlertMsg = levelNameForAlertMsg;
    }

    public void setLevelTime(String levelTime) {
        this.levelTime = levelTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPinIcon(int pinIcon) {
        this.pinIcon = pinIcon;
    }

    public void setRadiusInKm(int radiusInKm) {
        this.radiusInKm = radiusInKm;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSeverityLevel(int severityLevel) {
        this.severityLevel = severityLevel;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so any change here must
     * be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList accepts null and records it, so createStringArrayList returns null on
        // the reading side.
        dest.writeStringList(countryISOList);
        dest.writeInt(category);
        dest.writeInt(id);
        dest.writeInt(radiusInKm);
        dest.writeInt(severityLevel);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(report);
        dest.writeString(summary);
        dest.writeString(location);
        dest.writeString(DateCreated);
        dest.writeString(incidentEndDate);
        dest.writeString(incidentStartDate);
        dest.writeString(dateShow);
        dest.writeString(dateStartTime);
        dest.writeString(countries);
        dest.writeString(levelName);
        dest.writeString(levelNameForAlertMsg);

        dest.writeInt(icon);
        dest.writeInt(iconBlue);
        dest.writeInt(bgColor);
        dest.writeInt(pinIcon);

        // A null date is written as -1 because writeLong cannot carry null.
        dest.writeLong(creationDate != null ? creationDate.getTime() : -1);
        // The flag is stored as one byte, 1 for true and 0 for false, and read back by testing for
        // non-zero.
        dest.writeByte((byte) (selected ? 1 : 0));

        dest.writeString(startDate);
        dest.writeString(type);
        dest.writeString(levelTime);

    }
}
