/*
 * Trip record mapped from JSON by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move all nine fields in one fixed order, so a new field
 * must be written and read at the same position in both. getDummyTrip builds a named placeholder
 * marked by the dummy flag, which callers can tell apart with isDummy.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Trip implements Parcelable {

	@Expose
	@SerializedName("Name")
	private String name;

	@Expose
	@SerializedName("DepartureDate")
	private String departureDate;

	@Expose
	@SerializedName("ReturnDate")
	private String returnDate;

	@Expose
	@SerializedName("CountryList")
	private List<String> countryISOList = new ArrayList<>();

	@Expose
	@SerializedName("DateCreated")
	private String dateCreated;

	@Expose
	@SerializedName("ReferenceNumber")
	private String referenceNumber;

	@Expose
	@SerializedName("Status")
	private int status;

	private List<String> destinationCountries = new ArrayList<>();

	private boolean dummy;

	public Trip() {
	}


	protected Trip(Parcel in) {
		name = in.readString();
		departureDate = in.readString();
		returnDate = in.readString();
		countryISOList = in.createStringArrayList();
		dateCreated = in.readString();
		referenceNumber = in.readString();
		status = in.readInt();
		destinationCountries = in.createStringArrayList();
		// The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
		// back as true.
		dummy = in.readByte() != 0;
	}

	public static final Creator<Trip> CREATOR = new Creator<Trip>() {
		@Override
		public Trip createFromParcel(Parcel in) {
			return new Trip(in);
		}

		@Override
		public Trip[] newArray(int size) {
			return new Trip[size];
		}
	};

	/**
	 * The placeholder has only a name and the dummy flag; dates and reference number stay null,
	 * status stays 0 and both country lists stay empty.
	 */
	public static Trip getDummyTrip() {
		Trip trip = new Trip();
		trip.setName("Trip Name");
		trip.setDummy(true);
		return trip;
	}

	private void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public void addDestination(String destination) {
		destinationCountries.add(destination);
	}

	public void addDestinationISO(String destination) {
		countryISOList.add(destination);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the live list, so adding to it changes this trip; after unparcelling it is whatever
	 * createStringArrayList produced, which is null if a null list was written.
	 */
	public List<String> getCountryISOList() {
		return countryISOList;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public List<String> getDestinationCountries() {
		return destinationCountries;
	}

	public String getName() {
		return name;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public int getStatus() {
		return status;
	}

	public boolean isDummy() {
		return dummy;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(departureDate);
		dest.writeString(returnDate);
		dest.writeStringList(countryISOList);
		dest.writeString(dateCreated);
		dest.writeString(referenceNumber);
		dest.writeInt(status);
		dest.writeStringList(destinationCountries);
		dest.writeByte((byte) (dummy ? 1 : 0));
	}
}
