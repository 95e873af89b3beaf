/*
 * Handles the choice made in the two-item file-source dialog opened by FileChooserChromeClient:
 * index 0 starts a camera capture into the shared photo directory with request code 1, index 1
 * opens the system image gallery with request code 2. Both routes first require mounted external
 * storage; when it is missing, isStorageMounted has already shown a toast and cancelled, so
 * nothing more is done. Results are resolved in WebViewActivity.onActivityResult.
 */
package com.c3733.sdk.core.ui.webview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.c3733.sdk.core.common.SdkUtil;

import java.io.File;

final class FileChooserClickListener implements DialogInterface.OnClickListener {

    private WebViewActivity activity;

    FileChooserClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                if (activity.isStorageMounted()) {
                    int grantResult = activity.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Without write permission the camera could not save into the photo directory,
                    // so a toast is shown and the pending callback is resolved with null.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        SdkUtil.showToast("请先打开存储权限");
                        activity.cancelFileChooser();
                    } else {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A millisecond timestamp plus ".png" is kept on the activity so
                        // onActivityResult case 1 can find the captured file.
                        activity.captureFileName = System.currentTimeMillis() + ".png";
                        File dir = new File(WebViewActivity.photoDirectory);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File photoFile = new File(WebViewActivity.photoDirectory, activity.captureFileName);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        activity.getActivity().startActivityForResult(captureIntent, 1);
                    }
                }
            }
            break;
            case 1: {
                if (activity.isStorageMounted()) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_PICK);
                    i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.getActivity().startActivityForResult(i, 2);
                }
            }
            break;
        }
    }

}
