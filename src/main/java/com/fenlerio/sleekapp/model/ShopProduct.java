/*
 * Represents one purchasable product decoded by Gson from the shop's JSON. Four more fields
 * (startNowOrVoucher, sosAlert, recommended, wifiPass) have no @SerializedName and are set through
 * setters. It is Parcelable, and the Parcel constructor reads the nine values in the order
 * writeToParcel writes them. Identity rests on id alone, so two entries with the same id count as
 * one product in sets and maps whatever their names or prices.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ShopProduct implements Parcelable {

    @SerializedName("DurationInDays")
    private Integer durationInDays;

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * BigDecimal keeps the decimal price exact; it goes into the parcel through writeSerializable.
     */
    @SerializedName("Price")
    private BigDecimal price;

    /**
     * A primitive, so it is 0 when the JSON has no Count key.
     */
    @SerializedName("Count")
    private int count;

    private String startNowOrVoucher;

    private boolean sosAlert;

    private boolean recommended;

    private boolean wifiPass;

    public static final Parcelable.Creator<ShopProduct> CREATOR = new Parcelable.Creator<ShopProduct>() {
        @Override
        public ShopProduct createFromParcel(Parcel source) {
            return new ShopProduct(source);
        }

        @Override
        public ShopProduct[] newArray(int size) {
            return new ShopProduct[size];
        }
    };

    protected ShopProduct(Parcel in) {
        // readValue with the Integer class loader pairs with writeValue, which records a type tag;
        // this lets a null duration survive the round trip.
        this.durationInDays = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id = in.readString();
        this.name = in.readString();
        // Read back as a Serializable and cast; a null price written by writeSerializable comes
        // back as null.
        this.price = (BigDecimal) in.readSerializable();
        this.count = in.readInt();
        this.startNowOrVoucher = in.readString();
        // recommended comes before sosAlert here and in writeToParcel, which is not the order the
        // fields are declared in; the two methods must stay in step.
        this.recommended = in.readByte() != 0;
        this.sosAlert = in.readByte() != 0;
        this.wifiPass = in.readByte() != 0;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the durationInDays
     */
    public Integer getDurationInDays() {
        return durationInDays;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the price
     */
    public BigDecimal getPrice() {
        return price;
    }

    public String getStartNowOrVoucher() {
        return startNowOrVoucher;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isSosAlert() {
        return sosAlert;
    }

    public boolean isWifiPass() {
        return wifiPass;
    }

    /**
     * @param durationInDays
     *            the durationInDays to set
     */
    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setSosAlert(boolean sosAlert) {
        this.sosAlert = sosAlert;
    }

    public void setStartNowOrVoucher(String startNowOrVoucher) {
        this.startNowOrVoucher = startNowOrVoucher;
    }

    public void setWifiPass(boolean wifiPass) {
        this.wifiPass = wifiPass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Only id is compared, and a null id equals only another null id.
        ShopProduct other = (ShopProduct) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes id alone, in step with equals; a null id gives 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Sets the same field as the setter but returns this, so duration, id, name and price can be
     * set in one chained expression.
     */
    public ShopProduct withDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
        return this;
    }

    public ShopProduct withId(String id) {
        this.id = id;
        return this;
    }

    public ShopProduct withName(String name) {
        this.name = name;
        return this;
    }

    public ShopProduct withPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.durationInDays);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeSerializable(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.startNowOrVoucher);
        dest.writeByte(this.recommended ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sosAlert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.wifiPass ? (byte) 1 : (byte) 0);
    }
}
