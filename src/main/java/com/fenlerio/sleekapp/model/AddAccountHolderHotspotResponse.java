/*
 * A Gson model for the reply to adding hotspots, holding a numeric code, a message and a success
 * flag, with plain getters and setters.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

public class AddAccountHolderHotspotResponse {

    @SerializedName("ResponseCode")
    private int responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    @SerializedName("Success")
    private boolean success;

    /**
     * The explicit no-argument constructor lets Gson and callers create an empty instance.
     */
    public AddAccountHolderHotspotResponse() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Renders the fields in braces with the message quoted, for example {responseCode=0,
     * responseMessage='OK', success=true}.
     */
    @Override
    public String toString() {
        return "{" +
                "responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", success=" + success +
                '}';
    }
}
