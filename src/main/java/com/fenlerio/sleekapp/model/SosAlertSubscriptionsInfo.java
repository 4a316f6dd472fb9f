/*
 * Describes one SOS alert subscription: its currency, date range, duration, product name, price
 * and status. It is decoded by Gson and passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel must use the same order, which puts the four strings first and the
 * three ints after, not the order in which the fields are declared.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SosAlertSubscriptionsInfo implements Parcelable {

    @SerializedName("Currency")
    private String currency;

    /**
     * Dates stay as the raw strings from the reply, and no parsing is done here.
     */
    @SerializedName("DateFrom")
    private String dateFrom;

    @SerializedName("DateTo")
    private String dateTo;

    @SerializedName("DurationInDays")
    private int durationInDays;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("ProductPrice")
    private int productPrice;

    /**
     * Status is a bare int, and nothing in this class maps it to named states.
     */
    @SerializedName("Status")
    private int status;

    public static final Creator<SosAlertSubscriptionsInfo> CREATOR = new Creator<SosAlertSubscriptionsInfo>() {
        @Override
        public SosAlertSubscriptionsInfo createFromParcel(Parcel in) {
            return new SosAlertSubscriptionsInfo(in);
        }

        @Override
        public SosAlertSubscriptionsInfo[] newArray(int size) {
            return new SosAlertSubscriptionsInfo[size];
        }
    };

    protected SosAlertSubscriptionsInfo(Parcel in) {
        currency = in.readString();
        dateFrom = in.readString();
        dateTo = in.readString();
        // productName is read before durationInDays to match writeToParcel; moving either line on
        // its own would shift every value after it.
        productName = in.readString();
        durationInDays = in.readInt();
        productPrice = in.readInt();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeString(productName);
        dest.writeInt(durationInDays);
        dest.writeInt(productPrice);
        dest.writeInt(status);
    }

    public String getCurrency() {
        return currency;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
