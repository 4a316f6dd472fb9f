/*
 * Holds a user's SOS alert preferences, decoded by Gson and passed between components as a
 * Parcelable: a country list, a general receive option and three on/off switches. It extends
 * BaseResponse. Both the Parcel constructor and writeToParcel handle the base part first through
 * super, then this class's five values in one fixed order.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SOSAlertSettings extends BaseResponse {

    @Expose
    @SerializedName("CountryList")
    private List<String> countryISOList;

    @Expose
    @SerializedName("GeneralAlertReceiveOption")
    private int generalAlertReceiveOption;

    @Expose
    @SerializedName("SendEmergencyNotifications")
    private boolean sendEmergencyNotifications;

    @Expose
    @SerializedName("SendViaEmail")
    private boolean sendViaEmail;

    @Expose
    @SerializedName("UseCountriesFromTrips")
    private boolean useCountriesFromTrips;

    public static final Parcelable.Creator<SOSAlertSettings> CREATOR = new Parcelable.Creator<SOSAlertSettings>() {
        @Override
        public SOSAlertSettings createFromParcel(Parcel in) {
            return new SOSAlertSettings(in);
        }

        @Override
        public SOSAlertSettings[] newArray(int size) {
            return new SOSAlertSettings[size];
        }
    };

    public SOSAlertSettings() {
    }

    protected SOSAlertSettings(Parcel in) {
        super(in);
        // Pairs with writeStringList, so a list that was null when written comes back as null.
        countryISOList = in.createStringArrayList();
        generalAlertReceiveOption = in.readInt();
        // Each boolean travels as a single byte, 1 for true and 0 for false; any nonzero byte
        // reads back as true.
        sendEmergencyNotifications = in.readByte() != 0;
        sendViaEmail = in.readByte() != 0;
        useCountriesFromTrips = in.readByte() != 0;
    }

    public List<String> getCountryISOList() {
        return countryISOList;
    }

    public int getGeneralAlertReceiveOption() {
        return generalAlertReceiveOption;
    }

    public boolean isSendEmergencyNotifications() {
        return sendEmergencyNotifications;
    }

    public boolean isSendViaEmail() {
        return sendViaEmail;
    }

    public boolean isUseCountriesFromTrips() {
        return useCountriesFromTrips;
    }

    public void setCountryISOList(List<String> countryISOList) {
        this.countryISOList = countryISOList;
    }

    public void setGeneralAlertReceiveOption(int generalAlertReceiveOption) {
        this.generalAlertReceiveOption = generalAlertReceiveOption;
    }

    public void setSendEmergencyNotifications(boolean sendEmergencyNotifications) {
        this.sendEmergencyNotifications = sendEmergencyNotifications;
    }

    public void setSendViaEmail(boolean sendViaEmail) {
        this.sendViaEmail = sendViaEmail;
    }

    public void setUseCountriesFromTrips(boolean useCountriesFromTrips) {
        this.useCountriesFromTrips = useCountriesFromTrips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay first, because the Parcel constructor calls super(in) before reading its
        // own fields.
        super.writeToParcel(dest, flags);
        dest.writeStringList(countryISOList);
        dest.writeInt(generalAlertReceiveOption);
        dest.writeByte((byte) (sendEmergencyNotifications ? 1 : 0));
        dest.writeByte((byte) (sendViaEmail ? 1 : 0));
        dest.writeByte((byte) (useCountriesFromTrips ? 1 : 0));
    }
}
