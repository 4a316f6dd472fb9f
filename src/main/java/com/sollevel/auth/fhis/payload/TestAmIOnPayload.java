/*
 * Holds the code of a TestAmIOnReqEvt for TestAmIOnState.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.statemachine.Payload;

public class TestAmIOnPayload extends Payload
{
	private final int mErrorCode;

	public TestAmIOnPayload(int errorCode)
	{
		this.mErrorCode = errorCode;
	}

	public int getmErrorCode()
	{
		return mErrorCode;
	}
}
