/*
 * Screen that loads, with JavaScript on, the URL found in an intent extra; subclasses choose which
 * extra by overriding urlExtra.
 */
package com.norbero.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbero.R;

/**
 * 网页界面：打开传入的 URL。子类只改读取 URL 的 extra 名。
 */
public class WebMainActivity extends BaseActivity {

    protected WebView webView;

    /**
     * Hook for subclasses; it is read once in onCreate and decides only where the URL comes from.
     */
    protected String urlExtra() {
        return "detailHomeURL";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, tapped links would open an external browser instead of this WebView.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(urlExtra());
        // With no URL extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
