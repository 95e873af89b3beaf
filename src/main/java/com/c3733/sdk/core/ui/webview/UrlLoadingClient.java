/*
 * WebView client that hands every navigation to UrlInterceptor with a UrlLoadCallback, which loads
 * whatever URL the interceptor passes back.
 */
package com.c3733.sdk.core.ui.webview;

import android.webkit.WebView;

import com.c3733.sdk.core.util.BaseWebViewClient;
import com.c3733.sdk.core.util.UrlInterceptor;

final class UrlLoadingClient extends BaseWebViewClient {

    final WebViewActivity activity;

    UrlLoadingClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        UrlInterceptor.intercept(view, url, new UrlLoadCallback(this));
        // Returning true stops WebView's own load, so only the callback can load a page.
        return true;
    }

}
