/*
 * Gson model of the identifier-based login reply. It carries the same status, token, account
 * holder and list fields as LoginResponse, without the password hash, user hash key and server
 * identifier. Unlike LoginResponse, getCurrency here returns the currency field directly.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoginWithIdentifierResponse {

    @SerializedName("AccountHolderInfo")
    private GetAccountHolderResponse accountHolderInfo;
    @SerializedName("Currency")
    private String currency;
    /**
     * These are boxed, so a missing ResponseCode or Success key leaves null, and unboxing that
     * value throws.
     */
    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    /**
     * Defaults to an empty list, so a reply without SubscriptionsInfo still yields a list to
     * iterate.
     */
    @SerializedName("SubscriptionsInfo")
    private List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo = new ArrayList<>();
    @SerializedName("Success")
    private Boolean success;
    @SerializedName("TokenId")
    private String tokenId;
    /**
     * Starts as null, unlike the other two lists, so getVouchersInfo returns null when the reply
     * has no VouchersInfo key. Callers must check for null before iterating.
     */
    @SerializedName("VouchersInfo")
    private List<VouchersInfo> vouchersInfo = null;
    @SerializedName("SosAlertSubscriptionsInfo")
    private List<SosAlertSubscriptionsInfo> subscriptionsInfoList = new ArrayList<>();

    public GetAccountHolderResponse getAccountHolderInfo() {
        return accountHolderInfo;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> getSubscriptionsInfo() {
        return subscriptionsInfo;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTokenId() {
        return tokenId;
    }

    public List<VouchersInfo> getVouchersInfo() {
        return vouchersInfo;
    }

    public void setAccountHolderInfo(GetAccountHolderResponse accountHolderInfo) {
        this.accountHolderInfo = accountHolderInfo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSubscriptionsInfo(List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo) {
        this.subscriptionsInfo = subscriptionsInfo;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setVouchersInfo(List<VouchersInfo> vouchersInfo) {
        this.vouchersInfo = vouchersInfo;
    }
}
