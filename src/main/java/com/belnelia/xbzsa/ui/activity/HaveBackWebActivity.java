/*
 * Shows the page from the "url" intent extra in a DWebView with JavaScript, DOM storage and
 * automatic image loading turned on. Its back button finishes the activity. When the extra is
 * absent, nothing is loaded.
 */
package com.belnelia.xbzsa.ui.activity;

import android.os.Bundle;

import com.belnelia.xbzsa.R;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import wendu.dsbridge.DWebView;

/**
 * A page with a back button that closes it; the page is the "url" extra.
 */
public class HaveBackWebActivity extends BaseActivity {
    private DWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_back_web);

        findViewById(R.id.have_back_back).setOnClickListener(v -> finish());

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Pages that use localStorage or sessionStorage need DOM storage to be enabled.
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler stops loading a page whose certificate check failed,
                // rather than carrying on with it.
                sslErrorHandler.cancel();
            }
        });

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
