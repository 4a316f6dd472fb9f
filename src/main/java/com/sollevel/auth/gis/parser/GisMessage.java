/*
 * Holds the fields of one parsed GIS message. Only GisParser, in the same package, fills it,
 * through the package-private setters, so callers outside the package see it as read-only. Missing
 * numbers and URLs keep the field defaults, which lets callers tell an absent value from a parsed
 * one. The exception is the delay, where absent and 0 look the same.
 */
package com.sollevel.auth.gis.parser;

/**
 * One GIS message: the WISPAccessGatewayParam XML a gateway embeds in its pages. Message types:
 * 100 initial redirect (login URL), 110 proxy (next URL), 120 authentication reply, 130 logoff
 * reply, 140 authentication poll reply, 150 abort login reply. Response codes: 0 no error,
 * 50 login succeeded, 100 login failed, 102 authentication server error or timeout, 105 no
 * authentication server, 150 logoff succeeded, 151 login aborted, 200 proxy detection, 201
 * authentication pending (poll the login results URL), 255 access gateway internal error.
 * Numbers that a message does not carry are -1 (delay: 0); URLs it does not carry are null.
 */
public class GisMessage
{
	/**
	 * GisParser passes -1 for a tag that is missing or is not an integer, so -1 here stands for
	 * "not given", a value that no listed type or code uses.
	 */
	private int messageType = -1;
	private int responseCode = -1;
	/**
	 * Defaults to 0, the same value the parser uses for a missing Delay, so toString and the
	 * captcha poller treat an absent delay and a zero delay alike.
	 */
	private int delay;
	private String nextURL;
	private String loginURL;
	private String abortLoginURL;
	private String accessLocation;
	private String locationName;
	private String loginResultsURL;
	private String logoffURL;
	private String redirectionURL;
	private String captchaURL;

	public int getMessageType()
	{
		return messageType;
	}

	void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	/**
	 * Seconds to wait before the next request.
	 */
	public int getDelay()
	{
		return delay;
	}

	void setDelay(int delay)
	{
		this.delay = delay;
	}

	public String getNextURL()
	{
		return nextURL;
	}

	void setNextURL(String nextURL)
	{
		this.nextURL = nextURL;
	}

	public String getLoginURL()
	{
		return loginURL;
	}

	void setLoginURL(String loginURL)
	{
		this.loginURL = loginURL;
	}

	public String getAbortLoginURL()
	{
		return abortLoginURL;
	}

	void setAbortLoginURL(String abortLoginURL)
	{
		this.abortLoginURL = abortLoginURL;
	}

	public String getAccessLocation()
	{
		return accessLocation;
	}

	void setAccessLocation(String accessLocation)
	{
		this.accessLocation = accessLocation;
	}

	public String getLocationName()
	{
		return locationName;
	}

	void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}

	public String getLoginResultsURL()
	{
		return loginResultsURL;
	}

	void setLoginResultsURL(String loginResultsURL)
	{
		this.loginResultsURL = loginResultsURL;
	}

	public String getLogoffURL()
	{
		return logoffURL;
	}

	void setLogoffURL(String logoffURL)
	{
		this.logoffURL = logoffURL;
	}

	public String getRedirectionURL()
	{
		return redirectionURL;
	}

	void setRedirectionURL(String redirectionURL)
	{
		this.redirectionURL = redirectionURL;
	}

	/**
	 * The page with the captcha the user must solve, in an authentication (poll) reply of a
	 * gateway that wants one; the login results URL is then polled until the gateway decides.
	 */
	public String getCaptchaURL()
	{
		return captchaURL;
	}

	void setCaptchaURL(String captchaURL)
	{
		this.captchaURL = captchaURL;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("GisMessage[MessageType=").append(messageType)
				.append(", ResponseCode=").append(responseCode);
		if (delay != 0) {
			sb.append(", Delay=").append(delay);
		}
		append(sb, "NextURL", nextURL);
		append(sb, "LoginURL", loginURL);
		append(sb, "AbortLoginURL", abortLoginURL);
		append(sb, "AccessLocation", accessLocation);
		append(sb, "LocationName", locationName);
		append(sb, "LoginResultsURL", loginResultsURL);
		append(sb, "LogoffURL", logoffURL);
		append(sb, "RedirectionURL", redirectionURL);
		append(sb, "CaptchaURL", captchaURL);
		return sb.append("]").toString();
	}

	/**
	 * An empty string is still appended, as "Name="; only null is skipped.
	 */
	private static void append(StringBuilder sb, String name, String value)
	{
		if (value != null) {
			sb.append(", ").append(name).append("=").append(value);
		}
	}
}
