/*
 * Combines vouchers, SOS alert subscriptions, Wi-Fi subscriptions and a currency into one
 * BaseResponse reply, read by Gson and passed between components as a Parcelable. The parcel
 * layout is BaseResponse's fields first, then the three lists and the currency, in that order on
 * both sides.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAllSubscriptionsResponse extends BaseResponse {


    @SerializedName("VouchersInfo")
    private List<VouchersInfo> vouchersInfo = null;

    @SerializedName("SosAlertSubscriptionsInfo")
    private List<SosAlertSubscriptionsInfo> subscriptionsInfoList = new ArrayList<>();

    /**
     * Wi-Fi entries reuse the nested type of GetWiFiSubscriptionsResponse, so any change to that
     * type's parcel layout changes this class's layout too.
     */
    @SerializedName("WifiSubscriptionsInfo")
    private List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo = new ArrayList<>();

    @SerializedName("Currency")
    private String currency;

    /**
     * super(in) must run first because writeToParcel lets BaseResponse write its fields before
     * these. Each typed list is rebuilt with its element's CREATOR, and a list written as null
     * comes back null.
     */
    protected GetAllSubscriptionsResponse(Parcel in) {
        super(in);
        this.vouchersInfo = in.createTypedArrayList(VouchersInfo.CREATOR);
        this.subscriptionsInfoList = in.createTypedArrayList(SosAlertSubscriptionsInfo.CREATOR);
        this.subscriptionsInfo = in.createTypedArrayList(GetWiFiSubscriptionsResponse.SubscriptionsInfo.CREATOR);
        this.currency = in.readString();
    }

    public static final Parcelable.Creator<GetAllSubscriptionsResponse> CREATOR = new Parcelable.Creator<GetAllSubscriptionsResponse>() {
        @Override
        public GetAllSubscriptionsResponse createFromParcel(Parcel source) {
            return new GetAllSubscriptionsResponse(source);
        }

        @Override
        public GetAllSubscriptionsResponse[] newArray(int size) {
            return new GetAllSubscriptionsResponse[size];
        }
    };

    public String getCurrency() {
        return currency;
    }

    public List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> getSubscriptionsInfo() {
        return subscriptionsInfo;
    }

    public List<SosAlertSubscriptionsInfo> getSubscriptionsInfoList() {
        return subscriptionsInfoList;
    }

    public List<VouchersInfo> getVouchersInfo() {
        return vouchersInfo;
    }

    /**
     * Public no-argument constructor, which Gson uses when one exists and which code can use to
     * build an empty reply.
     */
    public GetAllSubscriptionsResponse(){
        super();

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.vouchersInfo);
        dest.writeTypedList(this.subscriptionsInfoList);
        dest.writeTypedList(this.subscriptionsInfo);
        dest.writeString(this.currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
