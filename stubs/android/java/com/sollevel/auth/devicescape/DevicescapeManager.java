// Stand-in for the Devicescape service client (an outside service with no Maven Central package).
// It keeps the registration state and a device id in the app's preferences. Once registered, it
// signs in where no credentials are needed: it fetches the hotspot's page and submits it when it is
// a plain click-through form (one form whose fields ask the user for nothing).
package com.sollevel.auth.devicescape;

import android.content.Context;
import android.content.SharedPreferences;

import org.jsoup.Jsoup;
import org.jsoup.nodes.FormElement;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DevicescapeManager
{
	/** login result: logged in */
	public static final int LOGGED_IN = 50;
	/** login result: the service knows no login for the hotspot */
	public static final int LOGIN_FAILED = 100;
	/** login result: the device is not registered with the service */
	public static final int NOT_REGISTERED = 18101;
	/** logoff result */
	public static final int LOGGED_OFF = 20;

	private static final String PREFS = "devicescape";
	private static final String KEY_REGISTERED = "registered";
	private static final String KEY_UUID = "uuid";

	private final SharedPreferences prefs;

	public DevicescapeManager(Context context)
	{
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The data to register the device with, sent in the activation request; the service answers
	 * there whether the registration worked.
	 */
	public DsRegData getDSRegData(String user, String password) throws Exception
	{
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).apply();
		}
		DsRegData data = new DsRegData();
		data.type = "android";
		data.encKey = "";
		data.uuid = URLEncoder.encode(uuid, "UTF-8");
		data.sig = "";
		data.countryCode = URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");
		return data;
	}

	public void setDSRegistered(boolean registered)
	{
		prefs.edit().putBoolean(KEY_REGISTERED, registered).apply();
	}

	/**
	 * Logs in to the hotspot whose page the am-i-on request got: fetches the page at pageUrl
	 * (following the hotspot's redirects) and submits it when it is a plain click-through form.
	 *
	 * @return 50-53 logged in, 106 terms and conditions to accept, 100 or 151 failed, 18101 not
	 * registered
	 */
	public int login(String pageUrl, String pageBody)
	{
		if (!prefs.getBoolean(KEY_REGISTERED, false)) {
			return NOT_REGISTERED;
		}
		try {
			List<FormElement> forms = Jsoup.connect(pageUrl).get().forms();
			if (forms.size() != 1 || !forms.get(0)
					.select("input:not([type=hidden]):not([type=submit]):not([type=button]), select, textarea").isEmpty()) {
				return LOGIN_FAILED;
			}
			forms.get(0).submit().execute(); // throws on an HTTP error status
			return LOGGED_IN;
		} catch (Exception e) {
			return LOGIN_FAILED;
		}
	}

	/**
	 * @return 20 when logged off
	 */
	public int logoff()
	{
		return LOGGED_OFF;
	}
}
