/*
 * An immutable holder for one parsed action. FhisData builds it from an entry of its "actions"
 * list and looks it up by id; every field is final and set once in the constructor.
 */
package com.sollevel.auth.fhis.data;

import java.io.Serializable;

/**
 * One login action of the FHIS data. An "http" action is a request sent with method to the URL in
 * action, whose response must match responseRegex; a "js" action is script run by the FHIS web
 * view on the landing page.
 */
public class FhisAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String action;
	private final String method;
	private final String actionType;
	/**
	 * The regular expression that the response of an http action must match. FhisData stores an
	 * empty string when the entry has none.
	 */
	private final String responseRegex;

	public FhisAction(String id, String action, String method, String actionType, String responseRegex)
	{
		this.id = id;
		this.action = action;
		this.method = method;
		this.actionType = actionType;
		this.responseRegex = responseRegex;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The URL of an "http" action, the script of a "js" action.
	 */
	public String getAction()
	{
		return action;
	}

	public String getMethod()
	{
		return method;
	}

	/**
	 * "http" or "js".
	 */
	public String getActionType()
	{
		return actionType;
	}

	public String getResponseRegex()
	{
		return responseRegex;
	}
}
