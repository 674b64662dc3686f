/*
 * Shows either a remote page or an inline HTML string in a WebView, chosen by which parameters
 * newInstance was given.
 */
package com.meldavo.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;

/**
 * Shows a web page, or the given HTML when there is no address.
 */
public class WebviewFragment extends BaseFragment {

    private static final String PARAMETER_URL = "url";
    private static final String PARAMETER_HTML = "html";

    public WebviewFragment() {
        setLayout(R.layout.webview_fragment);
    }

    public static WebviewFragment newInstance(String title, String url, String html) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.setTitle(title);
        fragment.getParameters().putString(PARAMETER_URL, url);
        fragment.getParameters().putString(PARAMETER_HTML, html);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getParameters().getString(PARAMETER_URL);
        // The URL wins whenever it is non-null, even if html was also given. With no URL the HTML
        // string is loaded as UTF-8 text/html.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadData(getParameters().getString(PARAMETER_HTML), "text/html", "UTF-8");
        }
    }
}
