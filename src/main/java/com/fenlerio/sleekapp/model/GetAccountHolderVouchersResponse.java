/*
 * Gson reply listing account-holder vouchers, with its own response code, message and validation
 * list instead of extending BaseResponse. The validation list starts empty, while vouchersInfo
 * stays null unless the reply holds a VouchersInfo key, so callers must check it before use.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAccountHolderVouchersResponse {

	@SerializedName("ResponseCode")
	private Integer responseCode;
	@SerializedName("ResponseMessage")
	private String responseMessage;
	/**
	 * Typed as Object, so Gson picks each element's form from the JSON, such as maps, strings,
	 * numbers or lists.
	 */
	@SerializedName("ResultPropertyValidation")
	private List<Object> resultPropertyValidation = new ArrayList<>();
	@SerializedName("VouchersInfo")
	private List<VouchersInfo> vouchersInfo = null;

	public Integer getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public List<Object> getResultPropertyValidation() {
		return resultPropertyValidation;
	}

	public List<VouchersInfo> getVouchersInfo() {
		return vouchersInfo;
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

	public void setVouchersInfo(List<VouchersInfo> vouchersInfo) {
		this.vouchersInfo = vouchersInfo;
	}

}
