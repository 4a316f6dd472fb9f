package com.sollevel.conn.states;

import com.sollevel.util.Logger;

import java.io.Serializable;

/**
 * Handed to the captcha activity (intent extra, so it is Serializable), so that the captcha UI
 * writes into the SDK's log.
 */
public class SMCUILogger implements Serializable
{
	private static final long serialVersionUID = 1L;

	public void i(String tag, String message)
	{
		Logger.i(tag, message);
	}

	public void e(String tag, String message)
	{
		Logger.e(tag, message);
	}
}
