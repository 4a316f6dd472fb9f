/*
 * onCreateView inflates the web view layout and starts the load. The PrivacyPolicyWebViewClient
 * made for it shows a progress dialog at once and dismisses it when the page finishes, or
 * onDestroyView dismisses it if the view goes first. webViewClient is the only state shared
 * between the load and the teardown.
 */
package com.fenlerio.sleekapp.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;

/**
 * Shows the privacy policy page, whose URL comes from a string resource, in a WebView. It is also
 * hosted by ViewFragmentActivity, so the toolbar is only set inside MainActivity.
 */
public class PrivacyPolicyFragment extends BaseFragment {

    /**
     * Kept so that onDestroyView can reach the client's progress dialog. It stays null until a
     * page load has been started.
     */
    private PrivacyPolicyWebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPrivacyPolicyPage(View parent) {
        WebView webview = (WebView) parent.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webViewClient = new PrivacyPolicyWebViewClient(context);
        webview.setWebViewClient(webViewClient);
        webview.loadUrl(getString(R.string.privacy_policy_page_path));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View layout = inflater.inflate(R.layout.locate_hotspot_webview, null);
        loadPrivacyPolicyPage(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof MainActivity)
            ((MainActivity) context).showBackIconOnToolBar(getString(R.string.privacy_policy_toolbar_title));
    }

    @Override
    public void onDestroyView() {
        if (webViewClient != null) {
            // Dismissed here so the dialog does not outlive the view when the user leaves before
            // the page finishes.
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Shows a progress dialog from its creation, before the page starts loading, until the page
     * has finished.
     */
    public class PrivacyPolicyWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        public PrivacyPolicyWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When the fragment is already gone, dismissing the dialog is left to onDestroyView.
            if (isAdded())
                progressDialog.dismiss();
        }
    }
}
