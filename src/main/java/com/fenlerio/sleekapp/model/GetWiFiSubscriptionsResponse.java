/*
 * Models the Wi-Fi subscription reply: a response code, message, validation list, currency,
 * vouchers and a list of SubscriptionsInfo entries. Each entry holds login details, a status and
 * its own list of Subscription products. All three classes are filled by Gson through their JSON
 * keys and implement Parcelable by hand, each writing and reading its fields in one fixed order.
 * The outer class parcels its nested lists through the nested CREATORs, so the three layouts form
 * one chain read from the same Parcel.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands alone rather than extending BaseResponse, so it declares and parcels its own response
 * code and message.
 */
public class GetWiFiSubscriptionsResponse implements Parcelable {

    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    /**
     * Starts empty, and Gson replaces it with the parsed JSON array, whose elements are plain Gson
     * values such as maps and strings.
     */
    @SerializedName("ResultPropertyValidation")
    private List<Object> resultPropertyValidation = new ArrayList<>();
    @SerializedName("Currency")
    private String currency;
    @SerializedName("SubscriptionsInfo")
    private List<SubscriptionsInfo> subscriptionsInfo = new ArrayList<>();
    /**
     * Unlike the other lists it starts as null, so an absent VouchersInfo key leaves it null and
     * callers need a null check.
     */
    @SerializedName("VouchersInfo")
    private List<VouchersInfo> vouchersInfo = null;

    protected GetWiFiSubscriptionsResponse(Parcel in) {
        // readValue pairs with writeValue, which records a type tag before the value, so a null
        // responseCode comes back null.
        this.responseCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.responseMessage = in.readString();
        // readList appends into an existing list, so a fresh one is made first and replaces the
        // field's initial value.
        this.resultPropertyValidation = new ArrayList<Object>();
        in.readList(this.resultPropertyValidation, Object.class.getClassLoader());
        this.currency = in.readString();
        // Each typed list is rebuilt with its element's CREATOR, and a list written as null by
        // writeTypedList is read back as null.
        this.subscriptionsInfo = in.createTypedArrayList(SubscriptionsInfo.CREATOR);
        this.vouchersInfo = in.createTypedArrayList(VouchersInfo.CREATOR);
    }

    public static final Creator<GetWiFiSubscriptionsResponse> CREATOR = new Creator<GetWiFiSubscriptionsResponse>() {
        @Override
        public GetWiFiSubscriptionsResponse createFromParcel(Parcel source) {
            return new GetWiFiSubscriptionsResponse(source);
        }

        @Override
        public GetWiFiSubscriptionsResponse[] newArray(int size) {
            return new GetWiFiSubscriptionsResponse[size];
        }
    };

    public String getCurrency() {
        return currency;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<Object> getResultPropertyValidation() {
        return resultPropertyValidation;
    }

    public List<SubscriptionsInfo> getSubscriptionsInfo() {
        return subscriptionsInfo;
    }

    public List<VouchersInfo> getVouchersInfo() {
        return vouchersInfo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResultPropertyValidation(List<Object> resultPropertyValidation) {
        this.resultPropertyValidation = resultPropertyValidation;
    }

    public void setSubscriptionsInfo(List<SubscriptionsInfo> subscriptionsInfo) {
        this.subscriptionsInfo = subscriptionsInfo;
    }

    public void setVouchersInfo(List<VouchersInfo> vouchersInfo) {
        this.vouchersInfo = vouchersInfo;
    }

    public GetWiFiSubscriptionsResponse(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order the Parcel constructor reads: code, message, validation list,
     * currency, subscriptions, vouchers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.responseCode);
        dest.writeString(this.responseMessage);
        dest.writeList(this.resultPropertyValidation);
        dest.writeString(this.currency);
        dest.writeTypedList(this.subscriptionsInfo);
        dest.writeTypedList(this.vouchersInfo);
    }

    /**
     * One Wi-Fi account entry: the token, creation and deletion dates, login name and password, a
     * status, and the Subscription entries under it.
     */
    public static class SubscriptionsInfo implements Parcelable {

        @SerializedName("AcaToken")
        private String acaToken;
        @SerializedName("DateCreated")
        private String dateCreated;
        @SerializedName("DateDeleted")
        private String dateDeleted;
        @SerializedName("WifiUsername")
        private String wiFiUsername;
        @SerializedName("WifiPassword")
        private String wifiPassword;
        @SerializedName("Status")
        private Integer status;
        /**
         * Gson fills this list only from a key spelled exactly as in the annotation. The list
         * starts empty, so it is non-null when that key is absent.
         */
        @SerializedName("Subsctiptions")
        private List<Subscription> subscriptions = new ArrayList<>();

        /**
         * Reads in the order writeToParcel writes: token, creation date, deletion date, username,
         * password, status, subscriptions. The status goes through readValue, so a null Integer is
         * kept.
         */
        protected SubscriptionsInfo(Parcel in) {
            this.acaToken = in.readString();
            this.dateCreated = in.readString();
            this.dateDeleted = in.readString();
            this.wiFiUsername = in.readString();
            this.wifiPassword = in.readString();
            this.status = (Integer) in.readValue(Integer.class.getClassLoader());
            // Entries are rebuilt through Subscription.CREATOR, so the nested class's layout is
            // read from the same Parcel at this point.
            this.subscriptions = in.createTypedArrayList(Subscription.CREATOR);
        }

        /**
         * Lets Gson and callers create an empty entry to fill through the setters.
         */
        public SubscriptionsInfo(){

        }

        /**
         * GetAllSubscriptionsResponse also uses this CREATOR to rebuild its Wi-Fi list, so both
         * replies share this layout.
         */
        public static final Creator<SubscriptionsInfo> CREATOR = new Creator<SubscriptionsInfo>() {
            @Override
            public SubscriptionsInfo createFromParcel(Parcel source) {
                return new SubscriptionsInfo(source);
            }

            @Override
            public SubscriptionsInfo[] newArray(int size) {
                return new SubscriptionsInfo[size];
            }
        };

        public String getAcaToken() {
            return acaToken;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public String getDateDeleted() {
            return dateDeleted;
        }

        public Integer getStatus() {
            return status;
        }

        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }

        public String getWiFiUsername() {
            return wiFiUsername;
        }

        public String getWifiPassword() {
            return wifiPassword;
        }

        public void setAcaToken(String acaToken) {
            this.acaToken = acaToken;
        }

        public void setDateCreated(String dateCreated) {
            this.dateCreated = dateCreated;
        }

        public void setDateDeleted(String dateDeleted) {
            this.dateDeleted = dateDeleted;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setSubscriptions(List<Subscription> subscriptions) {
            this.subscriptions = subscriptions;
        }

        public void setWiFiUsername(String wiFiUsername) {
            this.wiFiUsername = wiFiUsername;
        }

        public void setWifiPassword(String wifiPassword) {
            this.wifiPassword = wifiPassword;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.acaToken);
            dest.writeString(this.dateCreated);
            dest.writeString(this.dateDeleted);
            dest.writeString(this.wiFiUsername);
            dest.writeString(this.wifiPassword);
            // Uses writeValue rather than writeInt because status is a boxed Integer that may be
            // null.
            dest.writeValue(this.status);
            dest.writeTypedList(this.subscriptions);
        }

        /**
         * One product line of a Wi-Fi subscription: dates, product name, duration, price,
         * reference number and status. The numbers are boxed so that absent JSON values stay null.
         */
        public static class Subscription implements Parcelable {

            @SerializedName("DateCreated")
            private String dateCreated;
            @SerializedName("DateFrom")
            private String dateFrom;
            @SerializedName("DateTo")
            private String dateTo;
            @SerializedName("ProductName")
            private String productName;
            @SerializedName("DurationInDays")
            private Integer durationInDays;
            /**
             * Read from the Productprice key as a Double, so a JSON number with a fraction keeps
             * its decimals.
             */
            @SerializedName("Productprice")
            private Double productprice;
            @SerializedName("RefNr")
            private String refNr;
            @SerializedName("Status")
            private Integer status;

            /**
             * The parcel order differs from the field order: the price comes before refNr, and
             * status and durationInDays come last. This constructor and writeToParcel must keep
             * the same sequence.
             */
            protected Subscription(Parcel in) {
                this.dateCreated = in.readString();
                this.dateFrom = in.readString();
                this.dateTo = in.readString();
                this.productName = in.readString();
                // The boxed Double and Integer values go through readValue, so nulls written by
                // writeValue come back as null.
                this.productprice = (Double) in.readValue(Double.class.getClassLoader());
                this.refNr = in.readString();
                this.status = (Integer) in.readValue(Integer.class.getClassLoader());
                this.durationInDays = (Integer) in.readValue(Integer.class.getClassLoader());
            }

            public Subscription(){

            }

            public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
                @Override
                public Subscription createFromParcel(Parcel source) {
                    return new Subscription(source);
                }

                @Override
                public Subscription[] newArray(int size) {
                    return new Subscription[size];
                }
            };

            public String getDateCreated() {
                return dateCreated;
            }

            public String getDateFrom() {
                return dateFrom;
            }

            public String getDateTo() {
                return dateTo;
            }

            public Integer getDurationInDays() {
                return durationInDays;
            }

            public String getProductName() {
                return productName;
            }

            public Double getProductprice() {
                return productprice;
            }

            public String getRefNr() {
                return refNr;
            }

            public Integer getStatus() {
                return status;
            }

            public void setDateCreated(String dateCreated) {
                this.dateCreated = dateCreated;
            }

            public void setDateFrom(String dateFrom) {
                this.dateFrom = dateFrom;
            }

            public void setDateTo(String dateTo) {
                this.dateTo = dateTo;
            }

            public void setDurationInDays(Integer durationInDays) {
                this.durationInDays = durationInDays;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setProductprice(Double productprice) {
                this.productprice = productprice;
            }

            public void setRefNr(String refNr) {
                this.refNr = refNr;
            }

            public void setStatus(Integer status) {
                this.status = status;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Mirrors the Parcel constructor's order; moving durationInDays up to match the field
             * order would need the same change there.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.dateCreated);
                dest.writeString(this.dateFrom);
                dest.writeString(this.dateTo);
                dest.writeString(this.productName);
                dest.writeValue(this.productprice);
                dest.writeString(this.refNr);
                dest.writeValue(this.status);
                dest.writeValue(this.durationInDays);
            }
        }
    }

}
