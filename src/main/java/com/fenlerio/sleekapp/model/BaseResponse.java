/*
 * Holds the common fields of a server reply, which Gson fills through the @SerializedName keys,
 * and lets the reply pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the four fields in the same order, and CREATOR uses that constructor when the
 * system rebuilds an instance.
 */
package com.fenlerio.sleekapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseResponse implements Parcelable {

    /**
     * Starts as an empty list, so an instance made by the no-argument constructor returns a list
     * rather than null from getResultPropertyValidation.
     */
    @SerializedName("ResultPropertyValidation")
    private List<Object> resultPropertyValidation = new ArrayList<>();

    @SerializedName("ResponseCode")
    private Integer responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    @SerializedName("Success")
    private Boolean success;


    public BaseResponse() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; readValue restores the boxed
     * Integer and Boolean, null included. The list is replaced with a fresh ArrayList before
     * readList fills it.
     */
    protected BaseResponse(Parcel in) {
        responseCode = (Integer) in.readValue(Integer.class.getClassLoader());
        responseMessage = in.readString();
        success = (Boolean) in.readValue(Boolean.class.getClassLoader());
        resultPropertyValidation = new ArrayList<Object>();
        in.readList(resultPropertyValidation, Object.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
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

    public Boolean getSuccess() {
        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseCode);
        dest.writeString(responseMessage);
        dest.writeValue(success);
        dest.writeList(resultPropertyValidation);
    }

    public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel in) {
            return new BaseResponse(in);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

}
