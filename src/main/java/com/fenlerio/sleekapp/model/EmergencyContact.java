/*
 * Represents one emergency contact that Gson exchanges with the server and that passes between
 * Android components as a Parcelable. Server-facing fields carry @Expose and @SerializedName keys,
 * while name, relationType and the dummy flag have neither yet are still written to the Parcel.
 * Relationships are stored as integer codes, and three static tables translate between codes and
 * display names. getDummyContact builds a placeholder entry marked by the dummy flag.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class EmergencyContact implements Parcelable {

    public static final int DELETED = 20;

    public static final Creator<EmergencyContact> CREATOR = new Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel in) {
            return new EmergencyContact(in);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };

    /**
     * Maps each relationship name to its server code, for example Sister to 105; a LinkedHashMap
     * keeps insertion order, so iteration runs from Mother to Other. Double-brace initialization
     * makes this an anonymous subclass of LinkedHashMap.
     */
    public static LinkedHashMap<String, Integer> relationshipTypes = new LinkedHashMap<String, Integer>() {{
        put("Mother", 101);
        put("Father", 102);
        put("Parent", 103);
        put("Brother", 104);
        put("Sister", 105);
        put("Son", 106);
        put("Daughter", 107);
        put("Child", 108);
        put("Spouse", 109);
        put("Friend", 201);
        put("Partner", 202);
        put("Assistant", 203);
        put("Manager", 204);
        put("Flatmate", 205);
        put("Doctor", 206);
        put("Emergency", 207);
        put("Other", 500);
    }};

    /**
     * Exact inverse of relationshipTypes, so 105 maps back to Sister; both maps and relations hold
     * the same 17 names in the same order, and a change to one must be made in all three.
     */
    public static LinkedHashMap<Integer, String> relationshipTypeIDs = new LinkedHashMap<Integer, String>() {{
        put(101, "Mother");
        put(102, "Father");
        put(103, "Parent");
        put(104, "Brother");
        put(105, "Sister");
        put(106, "Son");
        put(107, "Daughter");
        put(108, "Child");
        put(109, "Spouse");
        put(201, "Friend");
        put(202, "Partner");
        put(203, "Assistant");
        put(204, "Manager");
        put(205, "Flatmate");
        put(206, "Doctor");
        put(207, "Emergency");
        put(500, "Other");
    }};

    private boolean dummy;
    /**
     * Same names in the same order as the two maps, as a plain array.
     */
    public static String[] relations = {"Mother", "Father", "Parent", "Brother", "Sister", "Son",
            "Daughter", "Child", "Spouse", "Friend", "Partner", "Assistant",
            "Manager", "Flatmate", "Doctor", "Emergency", "Other"};

    /**
     * Not exposed to Gson, unlike firstName and lastName; it is kept locally and is the first
     * value parcelled.
     */
    private String name;


    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @Expose
    @SerializedName("Email")
    private String email;
    /**
     * Text form of the relationship, kept locally; the server field is relationShipTypeCode, and
     * the two are set separately, so callers keep them consistent, for example through
     * relationshipTypes.
     */
    private String relationType;
    /**
     * Integer code from relationshipTypes; 0 when unset, a value that none of the tables contain.
     */
    @Expose
    @SerializedName("RelationshipType")
    private int relationShipTypeCode;
    @Expose
    @SerializedName("Country")
    private String countryOfResidence;
    @Expose
    @SerializedName("IsPrimary")
    private boolean isPrimaryContact;
    @Expose
    @SerializedName("NotifySafe")
    private boolean markedSafe;
    @Expose
    @SerializedName("NotifyUnresponsive")
    private boolean markedUnResponsive;
    @Expose
    @SerializedName("NotifyUnsafe")
    private boolean markedUnSafe;
    @Expose
    @SerializedName("SendLocation")
    private boolean sendLocationEnabled;
    @Expose
    @SerializedName("DateCreated")
    private String dateCreated;
    @Expose
    @SerializedName("ReferenceNumber")
    private String referenceNumber;

    @Expose
    @SerializedName("SafeMessage")
    private String safeMessage;
    @Expose
    @SerializedName("UnresponsiveMessage")
    private String unresponsiveMessage;
    @Expose
    @SerializedName("UnsafeMessage")
    private String unsafeMessage;

    /**
     * Plain integer codes for status and title; they stay 0 when the JSON omits them.
     */
    @Expose
    @SerializedName("Status")
    private int status;
    @Expose
    @SerializedName("Title")
    private int title;

    public EmergencyContact() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the eight values up to and including
     * countryOfResidence, six booleans as bytes, five strings, then status and title. Any byte
     * other than 0 becomes true. A new field must go at the same position in both methods, or
     * every later field is read from the wrong place.
     */
    protected EmergencyContact(Parcel in) {
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
        relationType = in.readString();
        relationShipTypeCode = in.readInt();
        countryOfResidence = in.readString();
        isPrimaryContact = in.readByte() != 0;
        markedSafe = in.readByte() != 0;
        markedUnResponsive = in.readByte() != 0;
        markedUnSafe = in.readByte() != 0;
        sendLocationEnabled = in.readByte() != 0;
        dummy = in.readByte() != 0;
        dateCreated = in.readString();
        referenceNumber = in.readString();
        safeMessage = in.readString();
        unresponsiveMessage = in.readString();
        unsafeMessage = in.readString();
        status = in.readInt();
        title = in.readInt();
    }

    /**
     * Returns a new placeholder named Primary Contact with the dummy flag set; every other field
     * keeps its default of null, false or 0, including relationShipTypeCode.
     */
    public static EmergencyContact getDummyContact() {
        EmergencyContact emergencyContact = new EmergencyContact();
        emergencyContact.setFirstName("Primary");
        emergencyContact.setLastName("Contact");
        emergencyContact.setDummy(true);
        return emergencyContact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as one byte each, 1 for true and 0 for false, and the order must mirror the
     * Parcel constructor. Strings may be null, since readString gives back null for a null written
     * by writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(mobileNumber);
        dest.writeString(email);
        dest.writeString(relationType);
        dest.writeInt(relationShipTypeCode);
        dest.writeString(countryOfResidence);
        dest.writeByte((byte) (isPrimaryContact ? 1 : 0));
        dest.writeByte((byte) (markedSafe ? 1 : 0));
        dest.writeByte((byte) (markedUnResponsive ? 1 : 0));
        dest.writeByte((byte) (markedUnSafe ? 1 : 0));
        dest.writeByte((byte) (sendLocationEnabled ? 1 : 0));
        dest.writeByte((byte) (dummy ? 1 : 0));
        dest.writeString(dateCreated);
        dest.writeString(referenceNumber);
        dest.writeString(safeMessage);
        dest.writeString(unresponsiveMessage);
        dest.writeString(unsafeMessage);
        dest.writeInt(status);
        dest.writeInt(title);
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public int getRelationShipTypeCode() {
        return relationShipTypeCode;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getSafeMessage() {
        return safeMessage;
    }

    public int getStatus() {
        return status;
    }

    public int getTitle() {
        return title;
    }

    public String getUnresponsiveMessage() {
        return unresponsiveMessage;
    }

    public String getUnsafeMessage() {
        return unsafeMessage;
    }

    public boolean isDummy() {
        return dummy;
    }

    public boolean isMarkedSafe() {
        return markedSafe;
    }

    public boolean isMarkedUnResponsive() {
        return markedUnResponsive;
    }

    public boolean isMarkedUnSafe() {
        return markedUnSafe;
    }

    public boolean isPrimaryContact() {
        return isPrimaryContact;
    }

    public boolean isSendLocationEnabled() {
        return sendLocationEnabled;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * The flag survives parcelling, so a placeholder can still be recognised through isDummy after
     * passing between components.
     */
    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarkedSafe(boolean markedSafe) {
        this.markedSafe = markedSafe;
    }

    public void setMarkedUnResponsive(boolean markedUnResponsive) {
        this.markedUnResponsive = markedUnResponsive;
    }

    public void setMarkedUnSafe(boolean markedUnSafe) {
        this.markedUnSafe = markedUnSafe;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the isPrimaryContact field that Gson maps to IsPrimary.
     */
    public void setPrimaryContact(boolean primaryContact) {
        isPrimaryContact = primaryContact;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    /**
     * Expects a code from relationshipTypes, such as 109 for Spouse; other values are stored
     * unchecked.
     */
    public void setRelationShipTypeCode(int relationShipTypeCode) {
        this.relationShipTypeCode = relationShipTypeCode;
    }

    /**
     * Stores the text only; relationShipTypeCode is left as it was.
     */
    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setSafeMessage(String safeMessage) {
        this.safeMessage = safeMessage;
    }

    public void setSendLocationEnabled(boolean sendLocationEnabled) {
        this.sendLocationEnabled = sendLocationEnabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setUnresponsiveMessage(String unresponsiveMessage) {
        this.unresponsiveMessage = unresponsiveMessage;
    }

    public void setUnsafeMessage(String unsafeMessage) {
        this.unsafeMessage = unsafeMessage;
    }
}
