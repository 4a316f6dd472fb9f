/*
 * Pulls a GIS message, a meta refresh target or a redirect target out of a gateway response, using
 * regular expressions rather than an XML or HTML parser. getGISInfo reads only the first
 * WISPAccessGatewayParam block and extracts each tag separately. getRedirectURL prefers the
 * Location header, falls back to getMetarefreshURL, and then resolves the result against the
 * response URL. The instance holds only a log label, which is used when resolving fails.
 */
package com.sollevel.auth.gis.parser;

import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a gateway's page tells a client: the GIS message (WISPAccessGatewayParam XML, usually
 * inside an HTML comment), a meta refresh URL, or the target of a redirect.
 */
public class GisParser
{
	/**
	 * Non-greedy and DOTALL, so the block may span lines; when a page has several blocks, only the
	 * first is matched, ending at its own closing tag.
	 */
	private static final Pattern GIS_BLOCK = Pattern.compile(
			"<WISPAccessGatewayParam[^>]*>(.*?)</WISPAccessGatewayParam\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern META_TAG = Pattern.compile("<meta[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern REFRESH = Pattern.compile("http-equiv\\s*=\\s*[\"']?refresh",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern REFRESH_URL = Pattern.compile(
			"content\\s*=\\s*[\"']?\\s*[0-9.]*\\s*;\\s*url\\s*=\\s*[\"']?([^\"'>]+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Accepts both <![CDATA[...]]> and CDATA[[...]], but only when one of them makes up the whole
	 * trimmed tag text.
	 */
	private static final Pattern CDATA = Pattern.compile("^<!\\[CDATA\\[(.*)\\]\\]>$|^CDATA\\[\\[(.*)\\]\\]$",
			Pattern.DOTALL);

	private final String label;

	/**
	 * @param label the log tag of the caller
	 */
	public GisParser(String label)
	{
		this.label = label;
	}

	/**
	 * Parses the GIS message of a page.
	 *
	 * @return the message, or null when the page has none
	 */
	public GisMessage getGISInfo(String body)
	{
		if (StringUtils.isNullOrEmpty(body)) {
			return null;
		}
		Matcher block = GIS_BLOCK.matcher(body);
		if (!block.find()) {
			return null;
		}
		String xml = block.group(1);
		GisMessage msg = new GisMessage();
		msg.setMessageType(getInt(xml, "MessageType", -1));
		msg.setResponseCode(getInt(xml, "ResponseCode", -1));
		msg.setDelay(getInt(xml, "Delay", 0));
		msg.setNextURL(getText(xml, "NextURL"));
		msg.setLoginURL(getText(xml, "LoginURL"));
		msg.setAbortLoginURL(getText(xml, "AbortLoginURL"));
		msg.setAccessLocation(getText(xml, "AccessLocation"));
		msg.setLocationName(getText(xml, "LocationName"));
		msg.setLoginResultsURL(getText(xml, "LoginResultsURL"));
		msg.setLogoffURL(getText(xml, "LogoffURL"));
		msg.setRedirectionURL(getText(xml, "RedirectionURL"));
		msg.setCaptchaURL(getText(xml, "CaptchaURL"));
		return msg;
	}

	/**
	 * The URL of the page's first meta refresh tag, e.g. {@code <meta http-equiv="refresh"
	 * content="0; url=http://gw/login">}, as written in the page.
	 *
	 * @return the URL, or null when the page has no meta refresh
	 */
	public String getMetarefreshURL(String body)
	{
		if (StringUtils.isNullOrEmpty(body)) {
			return null;
		}
		Matcher tags = META_TAG.matcher(body);
		// A meta tag without http-equiv refresh, or a refresh without a url part, is skipped, and
		// the search goes on to the next tag.
		while (tags.find()) {
			String tag = tags.group();
			if (REFRESH.matcher(tag).find()) {
				Matcher url = REFRESH_URL.matcher(tag);
				if (url.find()) {
					return unescape(url.group(1).trim());
				}
			}
		}
		return null;
	}

	/**
	 * Where a response sends the client: its Location header, or else the meta refresh of its body.
	 * A relative target is resolved against the URL of the response.
	 *
	 * @return the absolute URL, or null when the response names none
	 */
	public String getRedirectURL(HttpResponse response)
	{
		if (response == null) {
			return null;
		}
		// A non-empty Location header wins even when the body also has a meta refresh; an empty
		// header falls through to the body.
		String target = response.getHeaderField("Location");
		if (StringUtils.isNullOrEmpty(target)) {
			target = getMetarefreshURL(response.getResponseBody());
		}
		if (StringUtils.isNullOrEmpty(target)) {
			return null;
		}
		return resolve(response.getURL(), target.trim());
	}

	private String resolve(String base, String target)
	{
		try {
			if (!StringUtils.isNullOrEmpty(base)) {
				return new URI(base).resolve(target).toString();
			}
		} catch (Exception e) {
			Logger.e(label, "cannot resolve ", target, " against ", base, ": ", e.getMessage());
		}
		return target;
	}

	/**
	 * The text arrives trimmed, so " 5 " parses as 5. A missing tag, or text such as 2s, yields
	 * the given default.
	 */
	private static int getInt(String xml, String tagName, int missing)
	{
		String text = getText(xml, tagName);
		if (text == null) {
			return missing;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	/**
	 * The tag name goes into the pattern unquoted, so it must contain no regex characters; every
	 * name passed in this class is a plain word. CDATA content is returned raw; any other text is
	 * entity-unescaped.
	 */
	private static String getText(String xml, String tagName)
	{
		Matcher m = Pattern.compile("<" + tagName + "\\s*>(.*?)</" + tagName + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return null;
		}
		String text = m.group(1).trim();
		Matcher cdata = CDATA.matcher(text);
		if (cdata.matches()) {
			text = (cdata.group(1) != null ? cdata.group(1) : cdata.group(2)).trim();
		} else {
			text = unescape(text);
		}
		return text;
	}

	/**
	 * &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;", not
	 * "<".
	 */
	private static String unescape(String text)
	{
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
