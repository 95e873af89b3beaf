package com.c3733.sdk.core.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ActivityUtil {

    /** Full screen, as the game's own window. */
    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
