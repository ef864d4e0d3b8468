package com.belnelia.xbzsa.ui.activity;

import android.os.Bundle;

import com.belnelia.xbzsa.R;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import wendu.dsbridge.DWebView;

public class NobackwebActivity extends BaseActivity {
    private String url;
    private DWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobackweb);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Any certificate error cancels the load.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });

        // This runs before any page is loaded in this view.
        webView.evaluateJavascript("javascript:finish()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });


        url = getIntent().getStringExtra("url");
        // Without a "url" extra the view stays empty.
        if (url != null){
            webView.loadUrl(url);
        }

    }

}
