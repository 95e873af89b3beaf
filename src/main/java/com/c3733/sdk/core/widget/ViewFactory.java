/*
 * Builds plain views in code, each configured only from its arguments, with drawables looked up by
 * resource name in the calling package.
 */
package com.c3733.sdk.core.widget;

import android.content.Context;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ViewFactory {

    public static TextView createTextView(Context context, String text, int color, int gravity, boolean singleLine,
                                          int size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(gravity);
        view.setSingleLine(singleLine);
        // Size is in raw pixels, so callers pass already-scaled values such as DisplayUtil.px
        // output.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return view;
    }

    public static ImageView createImageView(Context context, String drawableName) {
        ImageView view = new ImageView(context);
        // Gives the view an id so RelativeLayout rules such as RIGHT_OF can refer to it.
        view.setId(view.hashCode());
        view.setImageResource(context.getResources().getIdentifier(drawableName, "drawable",
                context.getPackageName()));
        return view;
    }

    public static ProgressBar createProgressBar(Context context) {
        ProgressBar view = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 matches the 0 to 100 progress that WebChromeClient reports.
        view.setMax(100);
        return view;
    }

    public static WebView createWebView(Context context, boolean javaScriptEnabled) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        return view;
    }
}
