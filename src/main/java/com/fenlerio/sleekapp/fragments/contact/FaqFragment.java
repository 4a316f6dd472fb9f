/*
 * Shows a web page named by a string resource inside a WebView with JavaScript enabled, while a
 * progress dialog covers the load. setupWebView creates LoadingWebViewClient, whose constructor
 * shows the dialog at once. onPageFinished dismisses the dialog if the fragment is still added,
 * and onDestroyView dismisses it as well so it does not outlive the view. The client is kept in a
 * field only so that onDestroyView can reach its dialog.
 */
package com.fenlerio.sleekapp.fragments.contact;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;

public class FaqFragment extends BaseFragment {

    private LoadingWebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View v) {
        WebView textView = (WebView) v.findViewById(R.id.webview);

        // Enable Javascript
        WebSettings webSettings = textView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Force links and redirects to open in the WebView instead of in a browser
        webViewClient = new LoadingWebViewClient(context);
        textView.setWebViewClient(webViewClient);

        // Load a URL
        textView.loadUrl(getString(R.string.sos_faq_page_path));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faq_sos_alert, null);
        setupWebView(v);
        return v;
    }


    /**
     * The host activity must be a MainActivity, since the stored context is cast to it to set the
     * toolbar's back icon and title.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.faq_toolbar_title));
    }

    @Override
    public void onDestroyView() {
        if (webViewClient != null) {
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Inner, non-static class so that it can call the fragment's getString and isAdded. The dialog
     * is shown from the constructor rather than when a page starts, so it is already visible
     * before loadUrl is called.
     */
    public class LoadingWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        public LoadingWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

}
