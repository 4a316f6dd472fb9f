/*
 * Holds the values for one row of the alert detail list: plain strings for date, place, distance,
 * messages and incident type, an int row type, and a styled summary. Callers fill it through
 * setters, and setSummeryText must run after setSummery because it reads the stored summery to
 * build the styled text.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.fenlerio.sleekapp.utils.ui.CustomTypefaceSpan;

public class AlertListItem {

    /**
     * Row kinds stored in type; the detail fragment builds one TYPE_DATE row, one TYPE_DETAILS row
     * and, for help status 1 or 2, one TYPE_STATUS row.
     */
    public static int TYPE_DETAILS = 0;
    public static int TYPE_STATUS = 1;
    public static int TYPE_OTHER = 2;
    public static int TYPE_DATE = 4;

    /**
     * Styled text built by setSummeryText; it stays null until that method runs.
     */
    private CharSequence summeryText;

    private String date;

    private String location;

    private String country;

    private String notificationSentMsg;

    private String responseMsg;

    private String distance;

    private String summery;

    private String incidentType;

    private String statusRecieved;

    private int type;

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public String getLocation() {
        return location;
    }

    public String getNotificationSentMsg() {
        return notificationSentMsg;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getStatusRecieved() {
        return statusRecieved;
    }

    public String getSummery() {
        return summery;
    }

    public CharSequence getSummeryText() {
        return summeryText;
    }

    public int getType() {
        return type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setIncidentType(String incidentType) {
        this.incidentType = incidentType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotificationSentMsg(String notificationSentMsg) {
        this.notificationSentMsg = notificationSentMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setStatusRecieved(String statusRecieved) {
        this.statusRecieved = statusRecieved;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    /**
     * Joins a fixed "Summary: " label in labelTypeface with the summery in summeryTypeface into
     * one CharSequence, each span covering its whole piece.
     */
    public void setSummeryText(Typeface labelTypeface, Typeface summeryTypeface) {

        SpannableString label = new SpannableString("Summary: ");
        label.setSpan(new CustomTypefaceSpan("", labelTypeface), 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString valueString = new SpannableString(getSummery());
        // The span ends at the summery's length, so the whole value takes summeryTypeface;
        // INCLUSIVE_INCLUSIVE lets text inserted at either edge keep the span.
        valueString.setSpan(new CustomTypefaceSpan("", summeryTypeface), 0, getSummery().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        summeryText = TextUtils.concat(label, valueString);
    }

    public void setType(int type) {
        this.type = type;
    }

}
