/*
 * Parses an FHIS JSON text once, in the constructor, into an ordered list of landing-page patterns
 * and a map from action id to action. FhisNetUtils.getRegexActionMatch walks the list, and the id
 * of the match is then resolved with getFhisAction. The raw text is kept beside the parsed form.
 */
package com.sollevel.auth.fhis.data;

import com.sollevel.auth.fhis.util.FhisNetUtils.RegexActionMatch;
import com.sollevel.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The FHIS data ("fhisconfig") of a hotspot: which landing pages it knows, by regular expression,
 * and the login action for each. The raw data is JSON:
 * <pre>
 * {"regexActions": [{"regex": "Free WiFi.*Accept", "actionId": "accept"}],
 *  "actions": [{"id": "accept", "actionType": "http", "method": "GET",
 *               "action": "http://portal/accept?ok=1", "responseRegex": "You are online"}]}
 * </pre>
 * The regular expressions are tried in order against the landing page; the first that is found in
 * it names the action.
 */
public class FhisData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "OM.FhisData";

	private final String rawData;
	private final ArrayList<RegexActionMatch> regexActions = new ArrayList<RegexActionMatch>();
	private final LinkedHashMap<String, FhisAction> actions = new LinkedHashMap<String, FhisAction>();

	/**
	 * Parses the raw data; data that is not valid JSON gives no regular expressions and no actions.
	 */
	public FhisData(String rawData)
	{
		this.rawData = rawData;
		try {
			JSONObject json = new JSONObject(rawData);
			JSONArray regexes = json.optJSONArray("regexActions");
			// A missing "regexActions" array gives an empty list rather than an error.
			for (int i = 0; regexes != null && i < regexes.length(); i++) {
				JSONObject r = regexes.getJSONObject(i);
				// A missing "regex" throws and ends parsing: the entries already added stay, and
				// no actions are read at all.
				regexActions.add(new RegexActionMatch(r.getString("regex"), r.optString("actionId")));
			}
			JSONArray list = json.optJSONArray("actions");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				// Absent fields default to method GET and type http; action and responseRegex
				// become empty strings.
				FhisAction action = new FhisAction(a.getString("id"), a.optString("action"),
						a.optString("method", "GET"), a.optString("actionType", "http"), a.optString("responseRegex"));
				// A repeated id replaces the earlier action but keeps the first one's place in the
				// map.
				actions.put(action.getId(), action);
			}
		} catch (JSONException e) {
			Logger.e(TAG, "invalid FHIS data: ", e.getMessage());
		}
	}

	public String getRawData()
	{
		return rawData;
	}

	/**
	 * @return the action with this id, or null
	 */
	public FhisAction getFhisAction(String actionId)
	{
		return actionId == null ? null : actions.get(actionId);
	}

	public List<RegexActionMatch> getRegexActions()
	{
		// Returns the list itself, not a copy, so a caller's changes alter this data.
		return regexActions;
	}
}
