/*
 * Holds the reply to a voucher allocation, with a code, message, success flag, validation list,
 * currency and one wifi subscription. Gson fills it through the public no-argument constructor,
 * and Parcelable carries it between components. writeToParcel and the Parcel constructor handle
 * the fields in one shared sequence that differs from the declaration order.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllocateVoucherResponse implements Parcelable {

    public final static Parcelable.Creator<AllocateVoucherResponse> CREATOR = new
            Creator<AllocateVoucherResponse>() {

        @Override
        public AllocateVoucherResponse createFromParcel(Parcel source) {
            return new AllocateVoucherResponse(source);
        }

        @Override
        public AllocateVoucherResponse[] newArray(int size) {
            return new AllocateVoucherResponse[size];
        }
    };
    @SerializedName("ResponseCode")
    private int responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("Success")
    private boolean success;
    @SerializedName("ResultPropertyValidation")
    private List<Object> resultPropertyValidation = null;
    @SerializedName("WiFiSubscriptionInfo")
    private GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionsInfo;
    @SerializedName("Currency")
    private String currency;

    /**
     * The public no-argument constructor gives Gson an instance with all fields at their defaults.
     */
    public AllocateVoucherResponse() {
    }

    /**
     * Reads the code, message, list, success, currency and subscription in the same order that
     * writeToParcel uses.
     */
    protected AllocateVoucherResponse(Parcel in) {
        this.responseCode = in.readInt();
        this.responseMessage = in.readString();
        this.resultPropertyValidation = new ArrayList<Object>();
        in.readList(this.resultPropertyValidation, Object.class.getClassLoader());
        // The success flag is stored as one byte, and any nonzero byte reads back as true.
        this.success = in.readByte() != 0;
        this.currency = in.readString();
        this.subscriptionsInfo = in.readParcelable(GetWiFiSubscriptionsResponse.SubscriptionsInfo
                .class.getClassLoader());
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public List<Object> getResultPropertyValidation() {
        return resultPropertyValidation;
    }

    public void setResultPropertyValidation(List<Object> resultPropertyValidation) {
        this.resultPropertyValidation = resultPropertyValidation;
    }

    public GetWiFiSubscriptionsResponse.SubscriptionsInfo getSubscriptionsInfo() {
        return subscriptionsInfo;
    }

    public void setSubscriptionsInfo(GetWiFiSubscriptionsResponse.SubscriptionsInfo subscriptionsInfo) {
        this.subscriptionsInfo = subscriptionsInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the same order the Parcel constructor reads them, so the two must
        // change together.
        dest.writeInt(this.responseCode);
        dest.writeString(this.responseMessage);
        dest.writeList(this.resultPropertyValidation);
        // Parcel has no direct boolean writer in this code, so success is written as 1 or 0.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.currency);
        dest.writeParcelable(this.subscriptionsInfo, flags);
    }
}
