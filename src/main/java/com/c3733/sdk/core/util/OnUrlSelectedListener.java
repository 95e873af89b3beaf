/*
 * Receives the http and https URLs that UrlInterceptor passes back.
 */
package com.c3733.sdk.core.util;

public interface OnUrlSelectedListener {
    void onUrlSelected(String url);
}
