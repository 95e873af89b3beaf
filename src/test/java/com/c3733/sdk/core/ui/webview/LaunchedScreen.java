/*
 * Launches the web screen as a host game would and exposes its views for assertions. start or
 * startNoTitle sends an SDKActivity intent from the application context, which is then built and
 * brought through setup to a resumed, visible state.
 */
package com.c3733.sdk.core.ui.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.c3733.sdk.SDKActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part: start() with the application context, then the SDKActivity intent that it sent. */
final class LaunchedScreen {

    final SDKActivity activity;
    final ViewGroup topBar;
    final ProgressBar progressBar;
    final WebView webView;

    LaunchedScreen(boolean hasTitle, String url) {
        Application app = RuntimeEnvironment.getApplication();
        if (hasTitle) {
            WebViewActivity.start(app, url);
        } else {
            WebViewActivity.startNoTitle(app, url);
        }
        activity = Robolectric.buildActivity(SDKActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Cleared so a test's next-started lookup sees only activities the screen itself starts.
        shadowOf(app).clearNextStartedActivities();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Child order of the root layout: 0 is the top bar, 2 the progress bar, 3 the WebView;
        // index 1 is not read.
        topBar = (ViewGroup) content.getChildAt(0);
        progressBar = (ProgressBar) content.getChildAt(2);
        webView = (WebView) content.getChildAt(3);
    }

    String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
