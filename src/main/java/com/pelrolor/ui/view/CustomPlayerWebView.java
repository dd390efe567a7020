package com.pelrolor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.pelrolor.global.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CustomPlayerWebView extends PlayerWebView {

    private static final String logTag = CustomPlayerWebView.class.getSimpleName();

    public CustomPlayerWebView(Context context) {
        super(context);
    }

    public CustomPlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPlayerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String baseUrl, Map<String, String> queryParameters, Map<String, String> httpHeaders) {
        super.initialize(baseUrl, queryParameters, httpHeaders);
        // The client is set after super.initialize, so it is the one in effect once initialize
        // returns.
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("asset://")) {
                    String assetName = url.substring("asset://".length());
                    if (assetName.endsWith(".ttf") || assetName.endsWith(".otf")) {
                        try {
                            final InputStream is = getContext().getAssets().open(assetName);
                            final Map<String, String> headers = new HashMap<>();
                            // The wildcard CORS header lets pages from any origin use the font.
                            // The MIME type is reported as font/ttf for .otf files as well.
                            headers.put("Access-Control-Allow-Origin", "*");

                            return new WebResourceResponse("font/ttf", "UTF-8", 200, "OK", headers, is);
                        } catch (IOException e) {
                            // If the asset cannot be opened, execution falls through to return
                            // null, and the WebView handles the request itself.
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Timber.d("webview redirect to %s", url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK lets the intent start from a context that may not be an Activity.
                    // Any failure, such as no app being able to handle the URL, is caught and
                    // logged.
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    AppLogger.error(logTag, e.toString());
                }
                // Returning true in every case stops the WebView from loading the URL itself, even
                // when starting the intent failed.
                return true;
            }
        });
    }

}
