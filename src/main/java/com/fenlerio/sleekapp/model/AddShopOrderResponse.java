/*
 * Holds the reply to a shop order, covering payment, wifi and SOS alert processing results, their
 * reference numbers, an order GUID and subscription details. Gson fills it from JSON, and
 * Parcelable lets it travel between Android components. writeToParcel and the Parcel constructor
 * must handle the fields in the same sequence, which differs from the order they are declared in.
 * Plain setters and chainable with* methods cover only some fields, while orderGuid and the SOS
 * fields can be set only from JSON or a parcel.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddShopOrderResponse implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public final static Parcelable.Creator<AddShopOrderResponse> CREATOR =
            new Creator<AddShopOrderResponse>() {
                @Override
                public AddShopOrderResponse createFromParcel(Parcel source) {
                    return new AddShopOrderResponse(source);
                }

                @Override
                public AddShopOrderResponse[] newArray(int size) {
                    return new AddShopOrderResponse[size];
                }
            };
    /**
     * Numeric results are boxed Integers, so an absent value stays null instead of turning into 0.
     */
    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("ResultPropertyValidation")
    private List<Object> resultPropertyValidation = new ArrayList<>();
    @SerializedName("PaymentResult")
    private Integer paymentResult;
    @SerializedName("ReferenceNr")
    private String referenceNr;
    @SerializedName("WifiProcessingResult")
    private Integer wifiProcessingResult;
    @SerializedName("WifiSubscriptionRefNr")
    private String wifiSubscriptionRefNr;
    @SerializedName("OrderGuid")
    private String orderGuid;
    /**
     * The element type is reused from GetWiFiSubscriptionsResponse and must supply a CREATOR for
     * the typed list reads below.
     */
    @SerializedName("SubscriptionsInfo")
    private List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo = new ArrayList<>();
    @SerializedName("SosAlertProcessingResult")
    private Integer sosAlertProcessingResult;
    @SerializedName("SosAlertSubscriptionRefNr")
    private String sosAlertSubscriptionRefNr;
    @SerializedName("SosAlertSubscriptionInfo")
    private SosAlertSubscriptionsInfo sosAlertSubscriptionsInfo;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering only one side
     * shifts every later field and corrupts the object.
     */
    protected AddShopOrderResponse(Parcel in) {
        // readValue returns null when writeValue stored null, so nullable Integers survive the
        // round trip.
        this.responseCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.responseMessage = in.readString();
        // A fresh list is allocated because readList adds into an existing list rather than
        // creating one.
        this.resultPropertyValidation = new ArrayList<Object>();
        in.readList(this.resultPropertyValidation, Object.class.getClassLoader());
        this.paymentResult = (Integer) in.readValue(Integer.class.getClassLoader());
        this.referenceNr = in.readString();
        // orderGuid comes right after referenceNr here, matching its write position rather than
        // where it is declared.
        this.orderGuid = in.readString();
        this.wifiProcessingResult = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sosAlertProcessingResult = (Integer) in.readValue(Integer.class.getClassLoader());
        this.wifiSubscriptionRefNr = in.readString();
        this.sosAlertSubscriptionRefNr = in.readString();
        // createTypedArrayList pairs with the writeTypedList call in writeToParcel.
        this.subscriptionsInfo = in.createTypedArrayList(GetWiFiSubscriptionsResponse.SubscriptionsInfo.CREATOR);
        // readParcelable pairs with writeParcelable and uses this class's loader to find the
        // nested type's creator.
        this.sosAlertSubscriptionsInfo = in.readParcelable(SosAlertSubscriptionsInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields because it records a null marker, which
        // writeInt cannot do.
        dest.writeValue(this.responseCode);
        dest.writeString(this.responseMessage);
        dest.writeList(this.resultPropertyValidation);
        dest.writeValue(this.paymentResult);
        dest.writeString(this.referenceNr);
        dest.writeString(this.orderGuid);
        dest.writeValue(this.wifiProcessingResult);
        dest.writeValue(this.sosAlertProcessingResult);
        dest.writeString(this.wifiSubscriptionRefNr);
        dest.writeString(this.sosAlertSubscriptionRefNr);
        dest.writeTypedList(this.subscriptionsInfo);
        // The caller's flags are passed through to the nested parcelable unchanged.
        dest.writeParcelable(this.sosAlertSubscriptionsInfo, flags);
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public Integer getPaymentResult() {
        return paymentResult;
    }

    public void setPaymentResult(Integer paymentResult) {
        this.paymentResult = paymentResult;
    }

    public String getReferenceNr() {
        return referenceNr;
    }

    public void setReferenceNr(String referenceNr) {
        this.referenceNr = referenceNr;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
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

    /**
     * The SOS alert fields have getters only, so their values come from JSON or a parcel.
     */
    public Integer getSosAlertProcessingResult() {
        return sosAlertProcessingResult;
    }

    public String getSosAlertSubscriptionRefNr() {
        return sosAlertSubscriptionRefNr;
    }

    public SosAlertSubscriptionsInfo getSosAlertSubscriptionsInfo() {
        return sosAlertSubscriptionsInfo;
    }

    public List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> getSubscriptionsInfo() {
        return subscriptionsInfo;
    }

    public void setSubscriptionsInfo(List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo) {
        this.subscriptionsInfo = subscriptionsInfo;
    }

    public Integer getWifiProcessingResult() {
        return wifiProcessingResult;
    }

    public void setWifiProcessingResult(Integer wifiProcessingResult) {
        this.wifiProcessingResult = wifiProcessingResult;
    }

    public String getWifiSubscriptionRefNr() {
        return wifiSubscriptionRefNr;
    }

    public void setWifiSubscriptionRefNr(String wifiSubscriptionRefNr) {
        this.wifiSubscriptionRefNr = wifiSubscriptionRefNr;
    }

    /**
     * Each with* method sets one field and returns this, so calls chain, for example
     * withResponseCode(0).withResponseMessage("OK").
     */
    public AddShopOrderResponse withPaymentResult(Integer paymentResult) {
        this.paymentResult = paymentResult;
        return this;
    }

    public AddShopOrderResponse withReferenceNr(String referenceNr) {
        this.referenceNr = referenceNr;
        return this;
    }

    public AddShopOrderResponse withResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public AddShopOrderResponse withResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
        return this;
    }

    public AddShopOrderResponse withResultPropertyValidation(List<Object> resultPropertyValidation) {
        this.resultPropertyValidation = resultPropertyValidation;
        return this;
    }

    public AddShopOrderResponse withWifiProcessingResult(Integer wifiProcessingResult) {
        this.wifiProcessingResult = wifiProcessingResult;
        return this;
    }

    public AddShopOrderResponse withWifiSubscriptionRefNr(String wifiSubscriptionRefNr) {
        this.wifiSubscriptionRefNr = wifiSubscriptionRefNr;
        return this;
    }
}
