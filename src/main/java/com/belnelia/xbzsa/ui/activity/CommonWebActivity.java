package com.belnelia.xbzsa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.xbzsa.R;
import com.sydarex.trusteeshiplib.BaseActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A page with a title bar: the "title" extra is shown beside a back button, and the "url" extra is
 * loaded in the web view (the login screen's agreements).
 */
public class CommonWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        TextView title = findViewById(R.id.common_web_title);
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.common_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.common_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
