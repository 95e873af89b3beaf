/*
 * Adds nothing, so every WebViewClient default applies unchanged.
 */
package com.c3733.sdk.core.util;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
