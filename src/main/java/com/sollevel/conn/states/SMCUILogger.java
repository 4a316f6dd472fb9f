/*
 * A field-less Serializable marker; its serialVersionUID is fixed so that serialized copies stay
 * compatible with the class.
 */
package com.sollevel.conn.states;

import java.io.Serializable;

/**
 * Handed to the captcha activity as its logger (intent extra, so it is Serializable). The captcha
 * activity logs nothing through it.
 */
public class SMCUILogger implements Serializable
{
	private static final long serialVersionUID = 1L;
}
