/*
 * Shows a web page inside the SDK's proxy activity, with a top bar holding a title, back and close
 * buttons, then a divider, a progress bar and a WebView, all built in code. Navigation goes
 * through UrlLoadingClient, and progress, titles and upload requests through
 * FileChooserChromeClient, which stores the page's pending upload callback and a capture file name
 * in package fields. Camera, gallery, picker and video results return to onActivityResult, which
 * turns them into a local file or URI and resolves that callback; failure and cancel paths end in
 * cancelFileChooser so the page gets a null answer.
 */
package com.c3733.sdk.core.ui.webview;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c3733.sdk.SDKActivity;
import com.c3733.sdk.core.BaseActivity;
import com.c3733.sdk.core.jsbridge.BoxJSBradge;
import com.c3733.sdk.core.util.ActivityUtil;
import com.c3733.sdk.core.util.DisplayUtil;
import com.c3733.sdk.core.widget.ViewFactory;

import java.io.File;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, BoxJSBradge.BoxJSInterface {

    /**
     * Intent extra keys: URL holds the page to load, HAS_TITLE whether the top bar is shown, with
     * absence meaning shown.
     */
    public static final String URL = "url";
    public static final String HAS_TITLE = "has_title";
    /**
     * Shared by the capture paths in FileChooserChromeClient and FileChooserClickListener and by
     * onActivityResult, which rebuilds capture file paths from it and captureFileName.
     */
    static final String photoDirectory = Environment.getExternalStorageDirectory() + "/DCIM";
    WebView webView;
    ProgressBar progressBar;
    TextView titleView;
    /**
     * Pending single-URI upload callback used below Lollipop; filePathCallback is the multi-URI
     * one used from Lollipop on. Each is set to null after it is resolved so it is answered once.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Name of the file the last camera capture was told to write, relative to photoDirectory; set
     * just before the capture is launched.
     */
    String captureFileName;
    private ImageView backButton;
    private ImageView closeButton;
    private String pageUrl;
    private boolean hasTitle;

    /**
     * Hands file to whichever callback matches the SDK level as a single file URI and clears it;
     * if file is not an existing regular file, as after an aborted capture, the request is
     * cancelled instead.
     */
    private void deliverFileResult(File file) {
        if (file.isFile()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback != null) {
                    Uri[] result = new Uri[]{Uri.fromFile(file)};
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            } else {
                if (uploadMessage != null) {
                    Uri result = Uri.fromFile(file);
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;

                }
            }
        } else {
            cancelFileChooser();
        }
    }

    /**
     * Returns whether external storage is mounted; when it is not, it also shows a toast and
     * cancels the pending request, so callers only need to stop.
     */
    final boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = state.equals(Environment.MEDIA_MOUNTED);
        if (!mounted) {
            Toast.makeText(getActivity(), "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            cancelFileChooser();
        }
        return mounted;
    }

    /**
     * Resolves the pending callback for this SDK level with null, telling the page no file was
     * chosen, and clears it; does nothing when none is pending.
     */
    final void cancelFileChooser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * Opens the page with the top bar shown. The intent targets SDKActivity with proxy_type naming
     * this class; FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
     */
    public static void start(Context context, String url) {
        Intent target = new Intent(context, SDKActivity.class);
        target.putExtra("proxy_type", WebViewActivity.class.getName());
        target.putExtra(URL, url);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }

    /**
     * Same as start but sets HAS_TITLE to false, which hides the top bar.
     */
    public static void startNoTitle(Context context, String url) {
        Intent target = new Intent(context, SDKActivity.class);
        target.putExtra("proxy_type", WebViewActivity.class.getName());
        target.putExtra(URL, url);
        target.putExtra(HAS_TITLE, false);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }

    /**
     * Both BoxJSInterface methods work on the hosting activity: close finishes it and getContext
     * returns it.
     */
    @Override
    public void close() {
        finish();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Steps back in the WebView history when possible and finishes only once there is none; used
     * by the back button and the back key.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whatever the request code, resolves the pending callback with null.
        if (resultCode != RESULT_OK) {
            cancelFileChooser();
        } else {
            switch (requestCode) {
                // Camera capture from the dialog: the path is rebuilt from captureFileName, set
                // when the capture was launched.
                case 1: {
                    File captureFile = new File(photoDirectory, captureFileName);
                    deliverFileResult(captureFile);
                }
                break;
                case 2: {
                    // Resolve a filesystem path from the picked document or content URI, or the camera's capture file
                    Uri selectedImage = data != null && data.getData() != null ? data.getData()
                            : Uri.fromFile(new File(photoDirectory, captureFileName));
                    String filePath = null;
                    Activity activity = getActivity();
                    // Storage-framework document URIs are split by provider authority; other URIs
                    // fall through to the content and file scheme checks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(activity, selectedImage)) {
                        if ("com.android.externalstorage.documents".equals(selectedImage.getAuthority())) {
                            final String docId = DocumentsContract.getDocumentId(selectedImage);
                            // Ids look like "primary:DCIM/a.png", giving the external storage root
                            // plus "/DCIM/a.png"; ids for other volumes leave filePath null and
                            // the request is cancelled.
                            final String[] split = docId.split(":");
                            final String type = split[0];
                            if ("primary".equalsIgnoreCase(type)) {
                                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                            }
                        } else if ("com.android.providers.downloads.documents".equals(selectedImage.getAuthority())) {
                            final String id = DocumentsContract.getDocumentId(selectedImage);
                            if (TextUtils.isDigitsOnly(id)) {
                                final Uri contentUri = ContentUris.withAppendedId(
                                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                                filePath = UriPathUtil.queryPath(activity, contentUri, null, null);
                            }
                        } else if ("com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
                            final String docId = DocumentsContract.getDocumentId(selectedImage);
                            // Ids look like "image:42": the prefix picks the media table and the
                            // number is matched against _id. A prefix other than image, video or
                            // audio leaves contentUri null.
                            final String[] split = docId.split(":");
                            final String typeStr = split[0];

                            Uri contentUri = null;
                            if ("image".equals(typeStr)) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if ("video".equals(typeStr)) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if ("audio".equals(typeStr)) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }

                            final String selection = "_id=?";
                            final String[] selectionArgs = new String[]{split[1]};

                            filePath = UriPathUtil.queryPath(activity, contentUri, selection, selectionArgs);
                        }
                    } else if ("content".equalsIgnoreCase(selectedImage.getScheme())) {
                        // Plain content URIs, such as the gallery's, are queried directly.
                        filePath = UriPathUtil.queryPath(activity, selectedImage, null, null);
                    } else if ("file".equalsIgnoreCase(selectedImage.getScheme())) {
                        filePath = selectedImage.getPath();
                    }

                    // An unresolved path cancels; a resolved one still cancels inside
                    // deliverFileResult when it is not a regular file.
                    if (filePath != null) {
                        deliverFileResult(new File(filePath));
                    } else {
                        cancelFileChooser();
                    }
                }
                break;
                // Video capture: the returned URI is passed on as given, without path resolution
                // or a file check.
                case 120: {
                    // Nothing is pending, so the result is dropped.
                    if (uploadMessage == null && filePathCallback == null) {
                        return;
                    }
                    Uri result = null;
                    // resultCode is already RESULT_OK here, so result is data's URI, or null when
                    // data is absent.
                    if (data == null || resultCode != RESULT_OK) {
                        result = null;
                    } else {
                        result = data.getData();
                    }
                    // The multi-URI callback is preferred; a null result is delivered as a
                    // one-element array holding null.
                    if (filePathCallback != null) {
                        if (resultCode == RESULT_OK) {
                            filePathCallback.onReceiveValue(new Uri[]{result});
                            filePathCallback = null;
                        } else {
                            filePathCallback.onReceiveValue(new Uri[]{});
                            filePathCallback = null;
                        }
                    } else if (uploadMessage != null) {
                        if (resultCode == RESULT_OK) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        } else {
                            uploadMessage.onReceiveValue(Uri.EMPTY);
                            uploadMessage = null;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBack();
        } else if (view == closeButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is forced on every SDK level except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setPortrait();
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Pan mode keeps the page's focused field visible above the keyboard without resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Defaults to true, so start shows the bar and only startNoTitle hides it.
        hasTitle = getActivity().getIntent().getBooleanExtra(HAS_TITLE, true);
        LinearLayout contentView = new LinearLayout(getActivity());
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
        {
            RelativeLayout topBar = new RelativeLayout(getActivity());
            topBar.setGravity(Gravity.CENTER_VERTICAL);
            {
                titleView = ViewFactory.createTextView(getActivity(), "", Color.BLACK, Gravity.CENTER, true, DisplayUtil.px(32));
                // The title spans the full bar width and centres its text, with the back and close
                // buttons laid over its left side.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.px(92));
                topBar.addView(titleView, params);
            }
            {
                backButton = ViewFactory.createImageView(getActivity(), "arrow_left_black");
                backButton.setPadding(DisplayUtil.px(28), DisplayUtil.px(27), DisplayUtil.px(28), DisplayUtil.px(27));
                backButton.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(DisplayUtil.px(77), DisplayUtil.px(92));
                topBar.addView(backButton, left_params);
            }
            {
                closeButton = ViewFactory.createImageView(getActivity(), "icon_close");
                closeButton.setPadding(DisplayUtil.px(30), DisplayUtil.px(30), DisplayUtil.px(30), DisplayUtil.px(30));
                closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.px(92),
                        DisplayUtil.px(92));
                params.leftMargin = DisplayUtil.px(20);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
                topBar.addView(closeButton, params);
            }

            contentView.addView(topBar);
            // Only the top bar is hidden without a title; the divider and progress bar still show.
            if (hasTitle) {
                topBar.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.GONE);
            }
        }
        {
            View line = new View(getActivity());
            line.setId(line.hashCode());
            line.setBackgroundColor(0xFFE5E5E5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            contentView.addView(line, params);
        }
        progressBar = ViewFactory.createProgressBar(getActivity());
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.px(5));
            contentView.addView(progressBar, params);
        }
        webView = ViewFactory.createWebView(getActivity(), true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(webView, params);
        // The bridge gets this activity as its BoxJSInterface and is reachable from page scripts
        // as window.BOX.
        webView.addJavascriptInterface(new BoxJSBradge(this), "BOX");
        webView.setWebViewClient(new UrlLoadingClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        setContentView(contentView);
        // Nothing is loaded when the URL extra is missing or empty.
        pageUrl = getActivity().getIntent().getStringExtra(URL);
        if (!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ActivityUtil.setup(getActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, going back in history or finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
