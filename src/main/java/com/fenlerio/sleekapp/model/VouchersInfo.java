/*
 * Voucher record that Gson fills from a server reply and that is passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel move the eleven fields in one fixed
 * order, which differs from declaration order because price goes last as a Serializable, so a new
 * field must take the same position in both. The public constants are fixed type labels and a
 * status value.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class VouchersInfo implements Parcelable {

	public static final String WIFI = "Wi-fi";
	public static final String SOS_ALERT = "SOS Alert";
	public static final String WIFI_PRODUCT = "Wifi Product";
	/**
	 * Status 0 matches this constant; status is an int, so a voucher whose reply omits Status also
	 * reads as 0.
	 */
	public static final int ACTIVE = 0;

	@SerializedName("DateCreated")
	private String dateCreated;

	@SerializedName("VoucherCode")
	private String voucherCode;

	@SerializedName("Currency")
	private String currency;

	@SerializedName("VoucherType")
	private String voucherType;

	@SerializedName("DateExpires")
	private String dateExpires;

	@SerializedName("Description")
	private String description;

	@SerializedName("DurationInDays")
	private int durationInDays;

	/**
	 * BigDecimal keeps the price exact in decimal, avoiding binary floating-point rounding; it is
	 * parcelled with writeSerializable because Parcel has no BigDecimal writer.
	 */
	@SerializedName("Price")
	private BigDecimal price;

	@SerializedName("Product")
	private String product;

	@SerializedName("Refunded")
	private boolean refunded;

	@SerializedName("Status")
	private int status;

	protected VouchersInfo(Parcel in) {
		dateCreated = in.readString();
		voucherCode = in.readString();
		currency = in.readString();
		voucherType = in.readString();
		dateExpires = in.readString();
		description = in.readString();
		durationInDays = in.readInt();
		product = in.readString();
		// The boolean arrives as a byte, 1 or 0, and any non-zero byte reads back as true.
		refunded = in.readByte() != 0;
		status = in.readInt();
		// readSerializable returns Object, so the cast is needed; a null price written by
		// writeSerializable reads back as null.
		price = (BigDecimal) in.readSerializable();
	}

	public static final Creator<VouchersInfo> CREATOR = new Creator<VouchersInfo>() {
		@Override
		public VouchersInfo createFromParcel(Parcel in) {
			return new VouchersInfo(in);
		}

		@Override
		public VouchersInfo[] newArray(int size) {
			return new VouchersInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateExpires() {
		return dateExpires;
	}

	public String getDescription() {
		return description;
	}

	public int getDurationInDays() {
		return durationInDays;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getProduct() {
		return product;
	}

	public int getStatus() {
		return status;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public boolean isRefunded() {
		return refunded;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateExpires(String dateExpires) {
		this.dateExpires = dateExpires;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDurationInDays(int durationInDays) {
		this.durationInDays = durationInDays;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public void setVoucherType(String voucherType) {
		this.voucherType = voucherType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dateCreated);
		dest.writeString(voucherCode);
		dest.writeString(currency);
		dest.writeString(voucherType);
		dest.writeString(dateExpires);
		dest.writeString(description);
		dest.writeInt(durationInDays);
		dest.writeString(product);
		dest.writeByte((byte) (refunded ? 1 : 0));
		dest.writeInt(status);
		// Must stay last to mirror the constructor, which reads price after status.
		dest.writeSerializable(price);
	}
}
