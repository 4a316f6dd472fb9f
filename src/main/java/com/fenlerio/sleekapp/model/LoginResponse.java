/*
 * Gson model of the login reply: the success flag, response code and message, session token and
 * identifiers, account holder details, and lists of Wi-Fi subscriptions, vouchers and SOS alert
 * subscriptions. The three lists start as empty ArrayLists, so when the reply omits those keys the
 * getters return an empty list rather than null. An explicit JSON null still replaces them with
 * null.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to contain contents of login response
 */
public class LoginResponse {

    @SerializedName("AccountHolderInfo")
    private GetAccountHolderResponse accountHolderInfo;
    /**
     * Filled from the Currency key and by setCurrency, but getCurrency does not read it.
     */
    @SerializedName("Currency")
    private String currency;
    @SerializedName("IdentifierForServer")
    private String identifierForServer;
    @SerializedName("PasswordHash")
    private String passwordHash;
    /**
     * The boxed Integer and Boolean stay null when the reply lacks these keys, so unboxing them
     * without a check throws NullPointerException.
     */
    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("SubscriptionsInfo")
    private List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfo = new ArrayList<>();
    @SerializedName("Success")
    private Boolean success;
    @SerializedName("TokenId")
    private String tokenId;
    @SerializedName("UserHashKey")
    private String userHashKey;
    @SerializedName("VouchersInfo")
    private List<VouchersInfo> vouchersInfo = new ArrayList<>();
    /**
     * The SOS alert subscriptions have a different Java name from the Wi-Fi subscriptionsInfo
     * list; the JSON keys are what tell the two apart.
     */
    @SerializedName("SosAlertSubscriptionsInfo")
    private List<SosAlertSubscriptionsInfo> subscriptionsInfoList = new ArrayList<>();

    public GetAccountHolderResponse getAccountHolderInfo() {
        return accountHolderInfo;
    }

    /**
     * Returns the preferred currency from the nested account holder info rather than the currency
     * field. It therefore throws NullPointerException when the reply had no AccountHolderInfo.
     */
    public String getCurrency() {
        return accountHolderInfo.getPreferredCurrency();
    }

    public String getIdentifierForServer() {
        return identifierForServer;
    }

    public String getPasswordHash() {
        return passwordHash;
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

    public List<SosAlertSubscriptionsInfo> getSubscriptionsInfoList() {
        return subscriptionsInfoList;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUserHashKey() {
        return userHashKey;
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

    public void setIdentifierForServer(String identifierForServer) {
        this.identifierForServer = identifierForServer;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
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

    public void setSubscriptionsInfoList(List<SosAlertSubscriptionsInfo> subscriptionsInfoList) {
        this.subscriptionsInfoList = subscriptionsInfoList;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUserHashKey(String userHashKey) {
        this.userHashKey = userHashKey;
    }

    public void setVouchersInfo(List<VouchersInfo> vouchersInfo) {
        this.vouchersInfo = vouchersInfo;
    }
}
