// Stand-in for the Taboola JS SDK's render callback (com.taboola.android.js), which is not served.
package com.taboola.android.js;

import android.webkit.WebView;

public interface OnRenderListener {
    void onRenderSuccessful(WebView webView, String placementName, int height);

    void onRenderFailed(WebView webView, String placementName, String errorMessage);
}
