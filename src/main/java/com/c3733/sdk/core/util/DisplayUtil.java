package com.c3733.sdk.core.util;

import android.content.res.Resources;

public final class DisplayUtil {

    /** Pixels of the 750-wide design, scaled to this screen's width. */
    public static int px(int designPx) {
        return Math.round(designPx * Resources.getSystem().getDisplayMetrics().widthPixels / 750f);
    }
}
