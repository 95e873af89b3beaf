package com.c3733.sdk.core.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class UrlInterceptor {

    /** Web pages go back to the listener; any other scheme goes to the app that handles it. */
    public static void intercept(WebView view, String url, OnUrlSelectedListener listener) {
        Uri uri = Uri.parse(url);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            listener.onUrlSelected(url);
            return;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no app takes this scheme: the page stays
        }
    }
}
