/*
 * BaseResponse reply carrying the single object from the PolicyInfo key, or null if that key is
 * absent.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

public class GetPolicyResponse extends BaseResponse {

    @SerializedName("PolicyInfo")
    private PolicyInfo policyInfo;

    public PolicyInfo getPolicyInfo() {
        return policyInfo;
    }
}
