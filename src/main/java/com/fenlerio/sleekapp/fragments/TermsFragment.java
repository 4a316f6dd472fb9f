/*
 * Loads the terms and conditions page, whose address comes from a string resource, into a WebView
 * with JavaScript on. A progress dialog shows from the moment the page's client is created. It
 * closes when the page finishes loading while the fragment is still attached, or when the view is
 * destroyed.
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

public class TermsFragment extends BaseFragment {

    /**
     * Kept so onDestroyView can reach its dialog; it is null until loadTermsPage runs.
     */
    private TermsWebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadTermsPage(View parent) {
        WebView webview = (WebView)parent.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webViewClient = new TermsWebViewClient(context);
        webview.setWebViewClient(webViewClient);
        webview.loadUrl(getString(R.string.customer_terms_conditions_page_path));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View layout = inflater.inflate(R.layout.locate_hotspot_webview, null);
        loadTermsPage(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof MainActivity)
            ((MainActivity)context).showBackIconOnToolBar(getString(R.string.terms_toolbar_title));
    }

    @Override
    public void onDestroyView() {
        if (webViewClient != null) {
            // Closes a dialog that is still showing if the view goes away before the page
            // finishes.
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public class TermsWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        /**
         * The dialog is shown here at construction, before loadUrl is even called.
         */
        public TermsWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(isAdded())
                progressDialog.dismiss();
        }
    }

}
