/*
 * Checks the web screen through LaunchedScreen: the title bar in both start modes, page title and
 * load progress, back and close handling, where link clicks go, and the BOX script bridge closing
 * the screen. Each test launches its own screen and reads views by child index.
 */
package com.c3733.sdk.core.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c3733.sdk.core.jsbridge.BoxJSBradge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "https://game.example/pay";
    private static final String NEXT = "https://game.example/done";

    @Test
    public void startShowsTitleBarAndLoadsThePage() {
        LaunchedScreen screen = new LaunchedScreen(true, PAGE);
        assertEquals(View.VISIBLE, screen.topBar.getVisibility());
        ImageView back = (ImageView) screen.topBar.getChildAt(1);
        ImageView close = (ImageView) screen.topBar.getChildAt(2);
        assertNotNull(back.getDrawable());
        assertNotNull(close.getDrawable());
        // The close icon's RIGHT_OF rule points at the back icon's id, and after layout close sits
        // to its right.
        assertEquals(back.getId(), ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRule(RelativeLayout.RIGHT_OF));
        assertTrue(close.getLeft() >= back.getRight());
        assertTrue(screen.webView.getSettings().getJavaScriptEnabled());
        assertEquals(PAGE, screen.loadedUrl());
    }

    @Test
    public void startNoTitleHidesTitleBar() {
        LaunchedScreen screen = new LaunchedScreen(false, PAGE);
        assertEquals(View.GONE, screen.topBar.getVisibility());
        assertEquals(PAGE, screen.loadedUrl());
    }

    @Test
    public void pageTitleAndProgressShow() {
        LaunchedScreen screen = new LaunchedScreen(true, PAGE);
        WebChromeClient chrome = shadowOf(screen.webView).getWebChromeClient();
        chrome.onReceivedTitle(screen.webView, "Recharge");
        // An empty title must not replace the one already shown.
        chrome.onReceivedTitle(screen.webView, "");
        assertEquals("Recharge", ((TextView) screen.topBar.getChildAt(0)).getText().toString());
        chrome.onProgressChanged(screen.webView, 40);
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        // Progress below 100 shows the bar with that value; 100 hides it.
        assertEquals(40, screen.progressBar.getProgress());
        chrome.onProgressChanged(screen.webView, 100);
        assertEquals(View.GONE, screen.progressBar.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenClosesAndCloseCloses() {
        LaunchedScreen screen = new LaunchedScreen(true, PAGE);
        // With history, the back icon goes back one page and keeps the screen open.
        shadowOf(screen.webView).setCanGoBack(true);
        screen.topBar.getChildAt(1).performClick();
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());
        assertFalse(screen.activity.isFinishing());
        shadowOf(screen.webView).setCanGoBack(false);
        // Without history, the back key goes through SDKActivity to the proxy, which handles it by
        // finishing the screen.
        assertTrue(screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.activity.isFinishing());

        LaunchedScreen other = new LaunchedScreen(true, PAGE);
        shadowOf(other.webView).setCanGoBack(true);
        // The close icon finishes even when history remains.
        other.topBar.getChildAt(2).performClick();
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void webLinksLoadInPlaceOtherSchemesGoToTheirApp() {
        LaunchedScreen screen = new LaunchedScreen(true, PAGE);
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // Every URL is overridden; http and https load in this same WebView.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, NEXT));
        assertEquals(NEXT, screen.loadedUrl());

        // Other schemes start an ACTION_VIEW intent and leave the loaded page unchanged.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "tel:10086"));
        Intent dial = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(NEXT, screen.loadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "nogame://open"));
        assertEquals(NEXT, screen.loadedUrl());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void boxCloseFromThePageScriptClosesTheScreen() throws Exception {
        LaunchedScreen screen = new LaunchedScreen(true, PAGE);
        BoxJSBradge box = (BoxJSBradge) shadowOf(screen.webView).getJavascriptInterface("BOX");
        // Without this annotation, page script could not call the method.
        assertTrue(BoxJSBradge.class.getMethod("close").isAnnotationPresent(JavascriptInterface.class));
        // Calls close off the main thread, as script calls arrive, so the close has to be posted.
        Thread script = new Thread(box::close);
        script.start();
        script.join();
        // Runs the posted close.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.activity.isFinishing());
    }
}
