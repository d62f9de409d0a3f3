/*
 * Adds a JavaScript-enabled WebView under the header and loads the "url" intent extra. The page's
 * own title replaces the header text once the page reports it.
 */
package com.vellatra.card.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellatra.card.R;

/**
 * 网页, 打开 "url"
 */
public class WebActivity extends HeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        ((ViewGroup) findViewById(R.id.flContent)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
