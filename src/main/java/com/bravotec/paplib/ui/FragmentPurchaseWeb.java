/*
 * Shows the app's purchase page in a bare WebView built in code, with no layout file. When the
 * main page fails to load, the client switches once to the app's fallback purchase URL; if the app
 * gives no purchase URL, the view stays blank.
 */
package com.bravotec.paplib.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotec.paplib.App;

/**
 * The purchase page as a web page (settings.useWebviewPurchase): the app's purchase URL, or its
 * fallback URL when that one can't be loaded.
 */
public class FragmentPurchaseWeb extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final App app = ((PapActivity) getActivity()).getApp();
        final WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String fallback = app.getPurchaseProURLFallback();
                // Only main-frame failures count, so a broken image or script does not replace the
                // page; comparing with the current URL stops a failing fallback from being
                // reloaded over and over.
                if (request.isForMainFrame() && fallback != null && !fallback.equals(view.getUrl()))
                    view.loadUrl(fallback);
            }
        });
        if (app.getPurchaseProURL() != null) webView.loadUrl(app.getPurchaseProURL());
        return webView;
    }
}
