/*
 * Dialog cancel listener that, when the file-source dialog is dismissed without a choice, resolves
 * the activity's pending upload callback through cancelFileChooser.
 */
package com.c3733.sdk.core.ui.webview;

import android.content.DialogInterface;

final class FileChooserCancelListener implements DialogInterface.OnCancelListener {

    private WebViewActivity activity;

    FileChooserCancelListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelFileChooser();
    }

}
