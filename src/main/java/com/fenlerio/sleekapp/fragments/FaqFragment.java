/*
 * Loads the FAQ page named by a string resource into a JavaScript-enabled WebView and covers the
 * load with a progress dialog. The dialog belongs to the inner WebViewClient. It opens when
 * initWebView creates the client and closes when the page finishes or when the view is destroyed,
 * whichever comes first.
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

public class FaqFragment extends BaseFragment {

    /**
     * Null until initWebView runs; onDestroyView checks it before dismissing the dialog.
     */
    private FaqWebViewClient webViewClient;

    /**
     * This method initializes webView
     *
     * @param view parent view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webViewClient = new FaqWebViewClient(context);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(getString(R.string.faq_page_path));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locate_hotspot_webview, null);
        initWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).showBackIconOnToolBar(getString(R.string.faq_toolbar_title));
    }

    @Override
    public void onDestroyView() {
        if (webViewClient != null) {
            // Closes the dialog when the view goes away, even if the page never finished loading.
            webViewClient.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * This class serves webViewClient
     */
    public class FaqWebViewClient extends WebViewClient {

        /**
         * Created and shown in the constructor, so the dialog is already up before loadUrl starts
         * the page load.
         */
        private ProgressDialog progressDialog;

        /**
         * Public constructor
         *
         * @param context context the progress dialog is shown in
         */
        public FaqWebViewClient(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait_msg));
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismissed here only while attached; after detachment, onDestroyView has already
            // dismissed it.
            if (isAdded()) {
                progressDialog.dismiss();
            }
        }
    }
}
