/*
 * Displays a legal-information web page in a WebView when the network is available, and otherwise
 * shows the network error. LegalWebViewClient keeps followed links inside the WebView, showing the
 * progress dialog when a page starts and dismissing it when the page finishes. The hardware back
 * key steps back through the WebView history before leaving, while the on-screen back button
 * finishes the Activity directly.
 */
package com.pelrolor.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrolor.R;
import com.pelrolor.global.AppUtils;

public class LegalActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_legal);
        bindViews();
        loadLegalPage();
        bindBackButton();
        AppUtils.trackScreen(this, "/Mention");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the screen only once the WebView has no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindBackButton() {
        findViewById(R.id.back_legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    private void loadLegalPage() {
        if (isNetworkAvailable()) {
            webView.loadUrl(pageUrl());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new LegalWebViewClient());
        } else {
            showNoNetworkError();
        }
    }

    /**
     * A subclass can override this to load a different page.
     */
    protected String pageUrl() {
        return "https://www.newsportal.example/legal";
    }

    public class LegalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }
    }
}
