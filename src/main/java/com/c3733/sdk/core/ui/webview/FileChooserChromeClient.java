package com.c3733.sdk.core.ui.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

final class FileChooserChromeClient extends WebChromeClient {

    private WebViewActivity activity;

    FileChooserChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // At 100 the load is done and the bar is hidden; any other value shows it and sets its
        // progress, so the next load makes it reappear.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty titles are ignored, so the previous title stays shown.
        if (!TextUtils.isEmpty(title)) {
            activity.titleView.setText(title);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams
                .getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
            // Resolving the old callback with null lets the earlier request finish before it is
            // replaced; the same step repeats in each accepted branch.
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
            }
            activity.filePathCallback = filePathCallback;
            // Two entries, so FileChooserClickListener receives which as 0 or 1.
            String[] items = new String[]{"", ""};
            new AlertDialog.Builder(activity.getActivity())
                    .setOnCancelListener(new FileChooserCancelListener(activity))
                    .setItems(items, new FileChooserClickListener(activity)).show();
        } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams
                .getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
            }
            activity.filePathCallback = filePathCallback;
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 1 and a 10-second limit go to the video recorder; the result comes back to
            // onActivityResult under code 120.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            activity.getActivity().startActivityForResult(intent, 120);
        } else if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams
                .getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {
            if (activity.filePathCallback != null) {
                activity.filePathCallback.onReceiveValue(null);
            }
            activity.filePathCallback = filePathCallback;

            // The name is a bare millisecond timestamp with no extension; onActivityResult case 2
            // rebuilds the same path from this field when the result carries no data URI.
            activity.captureFileName = String.valueOf(System.currentTimeMillis());
            File captureFile = new File(WebViewActivity.photoDirectory, activity.captureFileName);
            if (!captureFile.getParentFile().exists()) {
                captureFile.getParentFile().mkdirs();
            }
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            Intent chooserIntent = Intent.createChooser(i, "");
            // The capture intent is offered as an extra choice beside the content picker, so both
            // sources return under request code 2.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
            activity.getActivity().startActivityForResult(chooserIntent, 2);
        } else {
            // cancelFileChooser clears any stored callback, while the new one, never stored, is
            // resolved with null directly.
            activity.cancelFileChooser();
            filePathCallback.onReceiveValue(null);
        }
        // Returning true tells WebView the request is handled here, even in the refused case.
        return true;
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMessage) {
        // Without an accept type the request is treated as an image request.
        this.openFileChooser(uploadMessage, "image/*");
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
        // acceptType must not be null, since equals is called on it.
        if (acceptType.equals("image/*")) {
            if (activity.uploadMessage != null) {
                activity.uploadMessage.onReceiveValue(null);
            }
            activity.uploadMessage = uploadMessage;
            String[] items = new String[]{"", ""};
            new AlertDialog.Builder(activity.getActivity())
                    .setOnCancelListener(new FileChooserCancelListener(activity))
                    .setItems(items, new FileChooserClickListener(activity)).show();
        } else {
            activity.cancelFileChooser();
            uploadMessage.onReceiveValue(null);
        }
    }

    /**
     * The capture argument is ignored.
     */
    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.openFileChooser(valueCallback, acceptType);
    }
}
