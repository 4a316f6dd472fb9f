/*
 * Splash screen that plays a loading animation for two seconds, then opens MainActivity if the
 * terms were accepted or AcceptTermsActivity otherwise, and finishes itself. If stay-logged-in is
 * off, onCreate also clears stored data and the cached login response and stops WifiService and
 * IPassActivationService.
 */
package com.fenlerio.sleekapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        final ImageView loadingImage = (ImageView) findViewById(R.id.loadingImage);
        ((UNWifiApp) getApplication()).showLoadingAnimation(loadingImage);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadingImage.clearAnimation();

                if (AppPreferences.isTermsAccepted(SplashScreenActivity.this)) {
                    Intent mainActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(mainActivity);
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, AcceptTermsActivity.class));
                }
                // Finishing removes the splash from the back stack, so going back from the next
                // screen does not return here.
                finish();
            }
        }, 2000);

        // This runs synchronously in onCreate, so the clearing is done before the 2000 ms callback
        // starts the next activity.
        if (!AppPreferences.isStayLoggedInEnabled(this)) {
            AppPreferences.removeStoredData(this);
            getApp().setLoginResponse(null);
            stopService(new Intent(this, WifiService.class));
            stopService(new Intent(this, IPassActivationService.class));
        }
    }
}
