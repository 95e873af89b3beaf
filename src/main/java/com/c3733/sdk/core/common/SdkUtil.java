/*
 * Static helpers; init must run before showToast, which uses the stored application context for a
 * short toast.
 */
package com.c3733.sdk.core.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class SdkUtil {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(String text) {
        // True for null as well as for zero length.
        return TextUtils.isEmpty(text);
    }
}
