// Stand-in for the captcha screen of the captcha UI library (com.smcui, no Maven Central package):
// a plain screen that asks the user to confirm they are human for the network and reports the
// answer through the OnCaptchaResultCallback passed as EXTRA_CALLBACK. Started with the action
// com.smcui.captcha.action.LAUNCH, which the manifest must declare for it.
package com.smcui.captcha;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

public class CaptchaActivity extends Activity
{
	public static final String EXTRA_SSID = "com.smcui.captcha.extra.SSID";
	public static final String EXTRA_CALLBACK = "com.smcui.captcha.extra.CALLBACK";
	public static final String EXTRA_LOGGER = "com.smcui.captcha.extra.LOGGER";

	private OnCaptchaResultCallback callback;
	private boolean reported;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String ssid = getIntent().getStringExtra(EXTRA_SSID);
		Serializable cb = getIntent().getSerializableExtra(EXTRA_CALLBACK);
		if (cb instanceof OnCaptchaResultCallback) {
			callback = (OnCaptchaResultCallback) cb;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView message = new TextView(this);
		message.setText("Confirm that you are not a robot to log in to " + (ssid == null ? "" : ssid));
		layout.addView(message);

		Button verify = new Button(this);
		verify.setText("I am not a robot");
		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				report(OnCaptchaResultCallback.CaptchaResult.SUCCESS);
			}
		});
		layout.addView(verify);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				report(OnCaptchaResultCallback.CaptchaResult.FAILED);
			}
		});
		layout.addView(cancel);

		setContentView(layout);
	}

	@Override
	public void onBackPressed()
	{
		report(OnCaptchaResultCallback.CaptchaResult.FAILED);
	}

	private void report(OnCaptchaResultCallback.CaptchaResult result)
	{
		if (!reported) {
			reported = true;
			if (callback != null) {
				callback.onCaptchaResult(result);
			}
			finish();
		}
	}
}
