/*
 * Carries a policy holder's details between Android components as a Parcelable. The fields with
 * @SerializedName are filled from JSON, while the policy number and encryption key are set through
 * their setters. writeToParcel and the private Parcel constructor write and read the ten values in
 * one fixed order, and that order is the only contract between them.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PolicyInfo implements Parcelable {

    private String policyNumber;

    @SerializedName("AddressLine1")
    private String addressLine1;

    @SerializedName("Country")
    private String country;

    @SerializedName("Email")
    private String email;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("PreferredCurrency")
    private String preferredCurrency;

    /**
     * An int, so a reply without a Title key leaves it 0; in the parcel it sits between the
     * strings as a writeInt.
     */
    @SerializedName("Title")
    private int title;

    private String encryptionKey;

    public static final Creator<PolicyInfo> CREATOR = new Creator<PolicyInfo>() {
        @Override
        public PolicyInfo createFromParcel(Parcel in) {
            return new PolicyInfo(in);
        }

        @Override
        public PolicyInfo[] newArray(int size) {
            return new PolicyInfo[size];
        }
    };

    public PolicyInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later value is read from the wrong slot.
     */
    private PolicyInfo(Parcel in) {
        policyNumber = in.readString();
        addressLine1 = in.readString();
        country = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        preferredCurrency = in.readString();
        title = in.readInt();
        encryptionKey = in.readString();
    }


    public String getAddressLine1() {
        return addressLine1;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }


    public String getPreferredCurrency() {
        return preferredCurrency;
    }

    public int getTitle() {
        return title;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(policyNumber);
        dest.writeString(addressLine1);
        dest.writeString(country);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(preferredCurrency);
        dest.writeInt(title);
        dest.writeString(encryptionKey);
    }
}
