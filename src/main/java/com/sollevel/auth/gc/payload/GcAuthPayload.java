/*
 * An immutable flag holder: the flag is fixed at construction and only read through
 * hasDynPassword.
 */
package com.sollevel.auth.gc.payload;

import com.sollevel.statemachine.Payload;

/**
 * The login data of a GC login, as far as the GIS AuthenticateState reads it: whether the
 * password is a dynamic password.
 */
public class GcAuthPayload extends Payload
{
	private final boolean dynPassword;

	public GcAuthPayload(boolean dynPassword)
	{
		this.dynPassword = dynPassword;
	}

	public boolean hasDynPassword()
	{
		return dynPassword;
	}
}
