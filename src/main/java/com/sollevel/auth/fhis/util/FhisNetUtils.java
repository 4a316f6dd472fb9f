/*
 * Resolves redirects and picks the FHIS action for a landing page. It holds no state besides the
 * logging tag, and RegexActionMatch pairs a pattern with an action id, as parsed by FhisData.
 */
package com.sollevel.auth.fhis.util;

import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.gis.parser.GisParser;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * HTTP helpers of the FHIS lookup.
 */
public class FhisNetUtils
{
	private static final String TAG = "OM.FhisNetUtils";

	/**
	 * A landing page regular expression of the FHIS data, with the id of its action.
	 */
	public static class RegexActionMatch implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String regex;
		private final String actionId;

		public RegexActionMatch(String regex, String actionId)
		{
			this.regex = regex;
			this.actionId = actionId;
		}

		public String getRegex()
		{
			return regex;
		}

		public String getActionId()
		{
			return actionId;
		}
	}

	/**
	 * Where a redirect response sends the client: its Location header, else the meta refresh URL
	 * of its body, as written (possibly relative).
	 *
	 * @return the URL, or null
	 */
	public String getHeaderORMetaRefreshURL(HttpResponse response)
	{
		if (response == null) {
			return null;
		}
		String url = response.getHeaderField("Location");
		// An empty Location header counts as missing, so the meta refresh in the body is tried
		// instead.
		if (StringUtils.isNullOrEmpty(url)) {
			url = new GisParser(TAG).getMetarefreshURL(response.getResponseBody());
		}
		return url;
	}

	/**
	 * Tries the FHIS data's regular expressions in order against the landing page.
	 *
	 * @return the first that is found in the page, or null when none is (or a pattern is invalid)
	 */
	public RegexActionMatch getRegexActionMatch(FhisData fhisData, String body)
	{
		// No FHIS data, or an empty page, means no match, and the patterns are never touched.
		if (fhisData == null || StringUtils.isNullOrEmpty(body)) {
			return null;
		}
		for (RegexActionMatch regexAction : fhisData.getRegexActions()) {
			try {
				// Patterns are compiled anew on each call. find() looks anywhere in the page, and
				// without DOTALL a dot stops at line breaks. So "Free WiFi.*Accept" matches "Free
				// WiFi - Accept" but not the two words on separate lines.
				if (Pattern.compile(regexAction.getRegex()).matcher(body).find()) {
					return regexAction;
				}
			} catch (Exception e) {
				Logger.e(TAG, "invalid FHIS regex ", regexAction.getRegex(), ": ", e.getMessage());
			}
		}
		return null;
	}
}
