/*
 * Response model that Gson fills from a server reply and that Android passes between components as
 * a Parcelable. It adds a voucher list and an SOS alert subscription list to whatever BaseResponse
 * carries. The base fields are written first and the two lists after them, and the Parcel
 * constructor reads them back in that same order.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SosAlertsAndVouchersResponse extends BaseResponse{
    @SerializedName("VouchersInfo")
    private List<VouchersInfo> vouchersInfo = null;

    @SerializedName("SosAlertSubscriptionsInfo")
    private List<SosAlertSubscriptionsInfo> subscriptionsInfoList = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList accepts a null list and createTypedArrayList then returns null, so a
        // missing voucher list stays null after a parcel round trip.
        dest.writeTypedList(vouchersInfo);
        dest.writeTypedList(subscriptionsInfoList);
    }

    public static final Parcelable.Creator<SosAlertsAndVouchersResponse> CREATOR = new Parcelable.Creator<SosAlertsAndVouchersResponse>() {

        @Override
        public SosAlertsAndVouchersResponse createFromParcel(Parcel source) {
            return new SosAlertsAndVouchersResponse(source);
        }

        @Override
        public SosAlertsAndVouchersResponse[] newArray(int size) {
            return new SosAlertsAndVouchersResponse[size];
        }
    };

    protected SosAlertsAndVouchersResponse(Parcel in) {
        super(in);
        this.vouchersInfo = in.createTypedArrayList(VouchersInfo.CREATOR);
        this.subscriptionsInfoList = in.createTypedArrayList(SosAlertSubscriptionsInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SosAlertSubscriptionsInfo> getSubscriptionsInfoList() {
        return subscriptionsInfoList;
    }

    public List<VouchersInfo> getVouchersInfo() {
        return vouchersInfo;
    }
}
