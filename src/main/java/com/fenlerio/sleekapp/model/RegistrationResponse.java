/*
 * Holds the server's answer to a registration request as decoded by Gson. The boxed Integer and
 * Boolean fields stay null when the reply omits their keys, so callers must check them before
 * unboxing.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegistrationResponse {
    @SerializedName("ResponseCode")
    private Integer responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    /**
     * Starts as an empty list, so a reply without this key still gives getResultPropertyValidation
     * a non-null list.
     */
    @SerializedName("ResultPropertyValidation")
    private List<Object> resultPropertyValidation = new ArrayList<Object>();

    @SerializedName("Success")
    private Boolean success;

    @SerializedName("IsPromoCodeValid")
    private Boolean isPromoCodeValid;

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

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResultPropertyValidation(List<Object> resultPropertyValidation) {
        this.resultPropertyValidation = resultPropertyValidation;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Prints only the code, message and success flag, for example {responseCode=0,
        // responseMessage='OK', success=true}; a missing value prints as null.
        return "{" +
                "responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", success=" + success +
                '}';
    }
}
