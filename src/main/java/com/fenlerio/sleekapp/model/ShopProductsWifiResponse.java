/*
 * Holds a server reply that lists shop products along with a currency, decoded by Gson from the
 * keys in each @SerializedName. Every field has a setter and a with* method, and the with* form
 * returns this so a reply can be built in one chained expression.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopProductsWifiResponse {
    @SerializedName("ResponseCode")
    private Integer responseCode;

    @SerializedName("ResponseMessage")
    private String responseMessage;

    /**
     * Starts empty, so a reply without ShopProducts still yields a non-null list; setShopProducts
     * or withShopProducts can still put null here.
     */
    @SerializedName("ShopProducts")
    private List<ShopProduct> shopProducts = new ArrayList<ShopProduct>();

    @SerializedName("Currency")
    private String currency;

    /**
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Boxed, so this returns null when the reply has no ResponseCode.
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * @return the shopProducts
     */
    public List<ShopProduct> getShopProducts() {
        return shopProducts;
    }

    /**
     * @param currency
     *            the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * @param shopProducts
     *            the shopProducts to set
     */
    public void setShopProducts(List<ShopProduct> shopProducts) {
        this.shopProducts = shopProducts;
    }

    public ShopProductsWifiResponse withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public ShopProductsWifiResponse withResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public ShopProductsWifiResponse withResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
        return this;
    }

    public ShopProductsWifiResponse withShopProducts(List<ShopProduct> shopProducts) {
        this.shopProducts = shopProducts;
        return this;
    }
}
