/*
 * Shows the terms page in a WebView and lets the user into MainActivity only after ticking a
 * selectable row and pressing accept. onCreate creates a LoadingWebViewClient. Its progress dialog
 * appears at once and closes when the page finishes loading or the activity is destroyed. The
 * row's selected state is the only record of the tick: the row's own clicks flip it, and the
 * accept button reads it.
 */
package com.fenlerio.sleekapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;

public class AcceptTermsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Acts as the checkbox: its selected flag is flipped on each click of the row and checked
     * before acceptance.
     */
    private LinearLayout termsConditionLayout;
    private LoadingWebViewClient loadingWebViewClient;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.declineButton:
                finish();
                break;

            case R.id.acceptButton:
                // Accepting saves the flag before MainActivity starts, and finish removes this
                // screen so back does not return here; without the tick only a toast is shown.
                if (termsConditionLayout.isSelected()) {
                    AppPreferences.setTermsAccepted(this, true);
                    Intent mainIntent = new Intent(AcceptTermsActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    showToast(getString(R.string.accept_terms));
                }
                break;

            case R.id.termsConditionView1:
                termsConditionLayout.setSelected(!termsConditionLayout.isSelected());
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_terms_layout);
        WebView w = (WebView) findViewById(R.id.acceptTermsView);
        termsConditionLayout = (LinearLayout) findViewById(R.id.termsConditionView1);
        // JavaScript is enabled, hence the lint suppression above, so the terms page can run its
        // scripts.
        w.getSettings().setJavaScriptEnabled(true);
        // The client is created before loadUrl, so its dialog is already showing while the page
        // loads.
        loadingWebViewClient = new LoadingWebViewClient(AcceptTermsActivity.this);
        w.setWebViewClient(loadingWebViewClient);
        w.loadUrl(getString(R.string.customer_terms_conditions_page_path));

        CustomFontButton accept = (CustomFontButton) findViewById(R.id.acceptButton);
        CustomFontButton decline = (CustomFontButton) findViewById(R.id.declineButton);
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
        termsConditionLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window if the page never
        // finished loading.
        if (loadingWebViewClient != null) {
            loadingWebViewClient.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public class LoadingWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        /**
         * The dialog is shown in the constructor, so creating a client starts the wait indicator
         * immediately.
         */
        public LoadingWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }
}
