/*
 * Immutable event carrying one integer code; EventBus subscribers read it with getResponseCode to
 * tell a successful FHIS login from a failure.
 */
package com.sollevel.auth.fhis;

import com.sollevel.events.OMEvent;

/**
 * The result of an FHIS login, broadcast on the EventBus: 22000, 22100, 22200 or 22300 when the
 * device got online, a failure code otherwise.
 */
public class FHISAuthNotification extends OMEvent
{
	private final int responseCode;

	public FHISAuthNotification(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
}
