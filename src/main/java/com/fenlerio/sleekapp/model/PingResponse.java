/*
 * Holds the server's reply to a ping call, filled by Gson from the JSON keys given in each
 * @SerializedName; it only stores values and does no checking of its own.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PingResponse {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    /**
     * The element type is Object, so Gson fills this list with its generic forms (maps, lists,
     * strings, doubles) rather than typed objects.
     */
    @SerializedName("ResultPropertyValidation")
    private List<Object> ResultPropertyValidation;

    /**
     * This is a primitive, so a reply without a Success key leaves it false instead of null.
     */
    @SerializedName("Success")
    private boolean success;


    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<Object> getResultPropertyValidation() {
        return ResultPropertyValidation;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResultPropertyValidation(List<Object> resultPropertyValidation) {
        ResultPropertyValidation = resultPropertyValidation;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
