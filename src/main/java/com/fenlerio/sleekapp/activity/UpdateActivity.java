/*
 * Screen that checks for a newer app version on a background thread and then switches between
 * three layouts: checking (the initial state), update available, or up to date. bindViews looks up
 * views in activity_update, so it must run after setContentView; it also starts the loading
 * animation and wires the back and update-now buttons. The AsyncTask result is applied in
 * onPostExecute on the UI thread.
 */
package com.fenlerio.sleekapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

public class UpdateActivity extends AppCompatActivity {

    private ImageView loadingImage;
    private RelativeLayout checkUpdateLayout;
    private RelativeLayout updateAvailableLayout;
    private RelativeLayout appUpdatedLayout;

    private void bindViews() {
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.checkUpdateLayout);
        updateAvailableLayout = (RelativeLayout) findViewById(R.id.updateAvailableLayout);
        appUpdatedLayout = (RelativeLayout) findViewById(R.id.appUpdatedLayout);
        FrameLayout updateNowButton = (FrameLayout) findViewById(R.id.updateNowButton);
        CustomFontTextView versionCodeTV = (CustomFontTextView) findViewById(R.id.versionCodeTV);
        // Fills the version label by formatting the version_code_chubb string with the installed
        // version reported by AppUtils.
        versionCodeTV.setText(String.format(getString(R.string.version_code_chubb), AppUtils.getCurrentVersion(this)));

        ((UNWifiApp) getApplication()).showLoadingAnimation(loadingImage);

        FrameLayout backButton = (FrameLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store listing through AppUtils; this screen stays open
                // underneath.
                AppUtils.openAppInPlayStore(UpdateActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        bindViews();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the UI thread; the anonymous task keeps a reference to this activity
                // until it completes.
                return AppUtils.checkForUpdate(UpdateActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean updateAvailable) {
                // When an update exists, only the layouts change and the loading animation keeps
                // running, unlike the up-to-date branch, which clears it.
                if (updateAvailable) {
                    checkUpdateLayout.setVisibility(View.GONE);
                    appUpdatedLayout.setVisibility(View.GONE);
                    updateAvailableLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingImage.clearAnimation();
                    appUpdatedLayout.setVisibility(View.VISIBLE);
                    updateAvailableLayout.setVisibility(View.GONE);
                    checkUpdateLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, such as the home button, closes the screen.
        finish();
        return true;
    }
}
