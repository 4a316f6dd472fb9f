/*
 * Holds an account holder's profile as Gson fills it from a response body. Each private field is
 * bound to one JSON key by its SerializedName and read back through a matching getter. The class
 * has no setters, so the values change only through deserialisation.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Account holder details, returned by GetAccountHolder and carried as "AccountHolderInfo" in the
 * login responses. The keys are the ones UpdateAccountHolder sends. Title is a code (1 Mr, 2 Miss,
 * 3 Mrs, 4 Ms) and DateOfBirth is local time in yyyy-MM-dd'T'HH:mm:ss.
 */
public class GetAccountHolderResponse extends BaseResponse {

    /**
     * Boxed Integer rather than int, so a missing Title key leaves null instead of reading as 0.
     */
    @SerializedName("Title")
    private Integer title;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    /**
     * Kept as the raw string; any parsing into a date is left to the caller.
     */
    @SerializedName("DateOfBirth")
    private String dateOfBirth;

    @SerializedName("CountryCodeIso3")
    private String countryCodeIso3;

    @SerializedName("PreferredCurrency")
    private String preferredCurrency;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("MobilePhone")
    private String mobilePhone;

    @SerializedName("AddressLine1")
    private String addressLine1;

    @SerializedName("AddressLine2")
    private String addressLine2;

    @SerializedName("Postcode")
    private String postcode;

    @SerializedName("State")
    private String state;

    @SerializedName("Suburb")
    private String suburb;

    /**
     * Every getter returns null when its key was missing from the response, since Gson leaves such
     * fields unset.
     */
    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCountryCodeIso3() {
        return countryCodeIso3;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPreferredCurrency() {
        return preferredCurrency;
    }

    public String getState() {
        return state;
    }

    public String getSuburb() {
        return suburb;
    }

    /**
     * Check for null before unboxing, or the comparison throws NullPointerException.
     */
    public Integer getTitle() {
        return title;
    }
}
