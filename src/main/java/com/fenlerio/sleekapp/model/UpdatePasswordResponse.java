/*
 * Plain Gson target for the reply to a password change, holding the new hash, a code, a message,
 * validation results and a success flag; unlike the other models it is not Parcelable.
 */
package com.fenlerio.sleekapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdatePasswordResponse {

	@SerializedName("PasswordHash")
	private String passwordHash;

	/**
	 * Boxed Integer and Boolean stay null when the reply omits the key, so callers must check for
	 * null before unboxing the code or the success flag.
	 */
	@SerializedName("ResponseCode")
	private Integer responseCode;

	@SerializedName("ResponseMessage")
	private String responseMessage;

	@SerializedName("ResultPropertyValidation")
	private List<Object> resultPropertyValidation = new ArrayList<>();

	@SerializedName("Success")
	private Boolean success;

	public String getPasswordHash() {
		return passwordHash;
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

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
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

	public void setSuccess(Boolean success) { this.success = success; }
}
