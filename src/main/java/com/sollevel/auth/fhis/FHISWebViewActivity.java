/*
 * Drives a JavaScript-enabled WebView through two page loads: the first finished page triggers the
 * submit script, and the next finished page triggers the report. The submitted flag separates
 * those phases, and reported makes the status event go out once, whether it comes from a page
 * load, a missing script or the back key. The code reported is the errorCode extra, not anything
 * read from the page.
 */
package com.sollevel.auth.fhis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMFhisWebViewReqRespEvent;
import com.sollevel.events.OMFhisWebViewStatusEvent;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;

/**
 * Logs in to an FHIS landing page that needs a browser. Loads the page (extra "lastUrl"), then
 * either submits its first form ("submitFirstForm") or runs the script of the matched "js" action
 * ("regexActionId" in "jsFhisData"). Each page it loads is reported as an
 * OMFhisWebViewReqRespEvent; when the page after the submission has loaded, it reports
 * OMFhisWebViewStatusEvent with the code it was started with ("errorCode") and closes. The FHIS
 * lookup then tests whether the device is online.
 */
public class FHISWebViewActivity extends Activity
{
	private static final String TAG = "OM.FHISWebViewActivity";

	private WebView webView;
	/**
	 * False until the first page finishes; after that, any finished page ends the activity.
	 */
	private boolean submitted;
	private boolean reported;
	/**
	 * Defaults to -1 when the extra is absent.
	 */
	private int errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			Logger.e(TAG, "started without FHIS extras");
			finish();
			return;
		}
		final String lastUrl = extras.getString("lastUrl");
		final boolean submitFirstForm = extras.getBoolean("submitFirstForm", true);
		errorCode = extras.getInt("errorCode", -1);
		// The default script does nothing on pages without a form; with submitFirstForm false and
		// no matching action, the script is null.
		final String script = submitFirstForm ? "document.forms.length > 0 && document.forms[0].submit();"
				: getActionScript((FhisData) extras.getSerializable("jsFhisData"), extras.getString("regexActionId"));
		Logger.i(TAG, "FHIS web view for ", extras.getString("ssid"), " at ", lastUrl);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Logger.d(TAG, "loading ", url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Every finished page, including the one after the script, is broadcast as "url :
				// title" before the phase check.
				EventBus.getInstance().broadcast(new OMFhisWebViewReqRespEvent(url + " : " + view.getTitle()));
				if (!submitted) {
					submitted = true;
					// Without a script no second load would come, so the activity reports at once
					// instead of waiting.
					if (StringUtils.isNullOrEmpty(script)) {
						Logger.e(TAG, "no FHIS action to run");
						reportAndFinish();
					} else {
						// Runs the script in the loaded page; if it navigates, the next
						// onPageFinished reports and closes.
						view.loadUrl("javascript:" + script);
					}
				} else {
					reportAndFinish();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(lastUrl);
	}

	private String getActionScript(FhisData fhisData, String actionId)
	{
		FhisAction action = fhisData != null ? fhisData.getFhisAction(actionId) : null;
		return action != null ? action.getAction() : null;
	}

	private void reportAndFinish()
	{
		// onPageFinished and onBackPressed can both arrive here; the flag allows only one
		// broadcast and one finish.
		if (!reported) {
			reported = true;
			Logger.i(TAG, "FHIS web view done, code ", errorCode);
			EventBus.getInstance().broadcast(new OMFhisWebViewStatusEvent(errorCode));
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		reportAndFinish();
	}

	@Override
	protected void onDestroy()
	{
		// webView is still null when onCreate returned early for missing extras.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
