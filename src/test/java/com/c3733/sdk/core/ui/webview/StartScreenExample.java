package com.c3733.sdk.core.ui.webview;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: opens the screen under Robolectric as a game does and prints what it shows.
 * mvn -q test -Dtest=StartScreenExample -Durl=https://example.com/ [-DnoTitle=true]
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenExample {

    @Test
    public void show() {
        LaunchedScreen screen = new LaunchedScreen(!Boolean.getBoolean("noTitle"), System.getProperty("url", "https://example.com/"));
        System.out.println("title bar: " + (screen.topBar.getVisibility() == View.VISIBLE ? "shown" : "gone"));
        System.out.println("WebView loads: " + screen.loadedUrl());
    }
}
