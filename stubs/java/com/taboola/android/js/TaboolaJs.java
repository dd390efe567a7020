// Stand-in for the Taboola JS SDK (com.taboola.android.js), which is not served: registered web views get no widget.
package com.taboola.android.js;

import android.content.Context;
import android.webkit.WebView;

public class TaboolaJs {

    private static final TaboolaJs INSTANCE = new TaboolaJs();

    public static TaboolaJs getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void registerWebView(WebView webView) {
    }

    public void unregisterWebView(WebView webView) {
    }

    /**
     * The listener is never called here.
     */
    public void setOnRenderListener(WebView webView, OnRenderListener listener) {
    }
}
