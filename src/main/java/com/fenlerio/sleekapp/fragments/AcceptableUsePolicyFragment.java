/*
 * Shows the acceptable use policy page in a WebView, with a progress dialog while it loads.
 * onCreateView inflates the layout, and setupWebView enables JavaScript, installs a
 * PolicyWebViewClient and loads the URL held in a string resource. The client shows its dialog as
 * soon as it is constructed and hides it when the page finishes; onDestroyView hides it if the
 * view goes away first.
 */
package com.fenlerio.sleekapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;

public class AcceptableUsePolicyFragment extends BaseFragment {

    private PolicyWebViewClient webViewClient;

    private void setupWebView(View view) {
        final WebView mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Building the client shows the dialog at once, before loadUrl starts, so the dialog is up
        // from the moment the view is created.
        webViewClient = new PolicyWebViewClient(context);
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl(getString(R.string.acceptable_use_policy_path));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.locate_hotspot_webview, null);
        setupWebView(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast is guarded, so a different host activity simply keeps its current toolbar.
        if (context instanceof MainActivity) {
            ((MainActivity)context).showBackIconOnToolBar(getString(R.string.acceptable_use_policy));
        }
    }

    @Override
    public void onDestroyView() {
        // webViewClient is null only if onCreateView never ran. Otherwise the dialog is dismissed
        // here so that it cannot stay on screen after the page view is gone.
        if (webViewClient != null) {
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Show progress bar while loading the web page
     */
    public class PolicyWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        public PolicyWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Skips the dismiss once the fragment is no longer added, because onDestroyView covers
            // that case.
            if (isAdded()) {
                progressDialog.dismiss();
            }
        }
    }
}
