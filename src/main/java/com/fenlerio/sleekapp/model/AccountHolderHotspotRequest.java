/*
 * Wraps a list of hotspot records under the JSON key "HotspotsList" for sending as one request
 * body.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccountHolderHotspotRequest {
    @SerializedName("HotspotsList")
    private List<AccountHolderHotspot> accountHolderHotspotList;

    public AccountHolderHotspotRequest() {
        // Starting with an empty list lets callers add entries to a new request straight away,
        // while the setter can still replace the list, even with null.
        accountHolderHotspotList = new ArrayList<>();
    }

    public List<AccountHolderHotspot> getAccountHolderHotspotList() {
        return accountHolderHotspotList;
    }

    public void setAccountHolderHotspotList(List<AccountHolderHotspot> accountHolderHotspotList) {
        this.accountHolderHotspotList = accountHolderHotspotList;
    }
}
