package com.c3733.sdk.core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/** The object that a page's script sees as BOX. */
public class BoxJSBradge {

    public interface BoxJSInterface {
        void close();

        Context getContext();
    }

    private final BoxJSInterface box;

    public BoxJSBradge(BoxJSInterface box) {
        this.box = box;
    }

    @JavascriptInterface
    public void close() {
        // Script calls arrive off the main thread
        new Handler(box.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                box.close();
            }
        });
    }
}
