/*
 * Receives the URL chosen by UrlInterceptor and loads it in the activity's WebView; results that
 * SdkUtil.isEmpty rejects load nothing.
 */
package com.c3733.sdk.core.ui.webview;

import com.c3733.sdk.core.common.SdkUtil;
import com.c3733.sdk.core.util.OnUrlSelectedListener;

final class UrlLoadCallback implements OnUrlSelectedListener {

    private UrlLoadingClient client;

    UrlLoadCallback(UrlLoadingClient client) {
        this.client = client;
    }

    @Override
    public final void onUrlSelected(String url) {
        if (!SdkUtil.isEmpty(url)) {
            client.activity.webView.loadUrl(url);
        }
    }
}
