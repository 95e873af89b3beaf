/*
 * Drives the web screen's file chooser under Robolectric and checks what the page's file input
 * receives. Each test opens the chooser through choose, plays the picker or camera app through
 * answer or receiveResult, then compares the recorded list with assertPageGot. The request codes
 * seen here are 1 for the camera from the image dialog, 2 for the gallery or the any-file chooser,
 * and 120 for video capture. PathProvider answers content queries from a static map so picked URIs
 * can resolve to file paths.
 */
package com.c3733.sdk.core.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    /** What the page's file input receives. */
    private final List<Uri> page = new ArrayList<>();
    /**
     * Only the first URI of each answer is recorded, and a null array becomes one null entry, so
     * each callback invocation adds one element.
     */
    private final ValueCallback<Uri[]> pageCallback = files -> page.add(files == null ? null : files[0]);
    private LaunchedScreen screen;
    private FileChooserChromeClient chrome;

    @Before
    public void launch() {
        // Storage starts mounted; only unmountedStorageToastsAndHandsNull switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = new LaunchedScreen(true, "https://game.example/profile");
        // The cast requires the screen to install a FileChooserChromeClient.
        chrome = (FileChooserChromeClient) shadowOf(screen.webView).getWebChromeClient();
    }

    @Test
    public void imageDialogCancelledHandsNull() {
        AlertDialog dialog = choose("image/*");
        // An image accept type opens a two-item dialog: item 0 is the camera, item 1 the gallery.
        assertEquals(2, shadowOf(dialog).getItems().length);
        dialog.cancel();
        // Dialog cancel handling runs from a posted message, so the looper must idle before the
        // page sees null.
        shadowOf(Looper.getMainLooper()).idle();
        assertPageGot((Uri) null);
    }

    @Test
    public void cameraItemCapturesPngIntoDcimForThePage() throws IOException {
        // Without this grant the camera item takes the toast path tested below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(choose("image/*")).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT carries a file URI; the test creates that file as a camera app would.
        File photo = new File(capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        photo.createNewFile();
        // The result carries no data, yet the page still gets the output URI chosen before the
        // capture started.
        shadowOf(screen.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("DCIM", photo.getParentFile().getName());
        assertTrue(photo.getName().matches("\\d+\\.png"));
        assertPageGot(Uri.fromFile(photo));
    }

    @Test
    public void cameraItemWithoutPermissionToastsAndHandsNull() {
        shadowOf(choose("image/*")).clickOnItem(0);
        // The toast text must match the screen's exactly; no capture is started and the page gets
        // null.
        assertEquals("请先打开存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
        assertPageGot((Uri) null);
    }

    @Test
    public void galleryItemPicksAnImageForThePage() throws IOException {
        File image = existingFile("gallery.png");
        shadowOf(choose("image/*")).clickOnItem(1);
        Intent pick = answer(2, Activity.RESULT_OK, Uri.fromFile(image));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery picks from the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertPageGot(Uri.fromFile(image));
    }

    @Test
    public void videoCaptureUriReachesThePage() {
        // A video accept type starts capture at once with no dialog, and the returned content URI
        // reaches the page unchanged, not resolved to a path.
        choose("video/*");
        Uri video = Uri.parse("content://media/external/video/media/3");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, answer(120, Activity.RESULT_OK, video).getAction());
        assertPageGot(video);
    }

    @Test
    public void anyFileOffersContentWithTheCameraAsExtraChoice() throws IOException {
        choose("*/*");
        ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        // The camera rides along as the chooser's first initial intent and writes into DCIM like
        // the dialog's camera item.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File output = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        assertEquals("DCIM", output.getParentFile().getName());
        output.createNewFile();
        // With no data, the camera's output file is what the page receives.
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertPageGot(Uri.fromFile(output));
    }

    @Test
    public void pickedContentAndDocumentsResolveToFiles() throws IOException {
        File content = existingFile("content.png");
        File download = existingFile("download.png");
        File media = existingFile("media.png");
        // Placed under external storage because the primary: document id is a path relative to
        // that directory.
        File stored = new File(Environment.getExternalStorageDirectory(), "Pictures/stored.png");
        stored.getParentFile().mkdirs();
        stored.createNewFile();
        // Keys follow PathProvider's rule: a plain URI string, or the table URI plus "/" plus the
        // _id argument.
        PathProvider.paths.put("content://com.c3733.test.files/doc/1", content.getPath());
        PathProvider.paths.put("content://downloads/public_downloads/5", download.getPath());
        // A lookup that dropped the _id selection would get content.png here and fail the media
        // assertion.
        PathProvider.paths.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), content.getPath());
        PathProvider.paths.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", media.getPath());
        // One provider class serves all three authorities, so they share the static map.
        Robolectric.setupContentProvider(PathProvider.class, "com.c3733.test.files");
        Robolectric.setupContentProvider(PathProvider.class, "downloads");
        Robolectric.setupContentProvider(PathProvider.class, "media");

        assertPicked(Uri.parse("content://com.c3733.test.files/doc/1"), content);
        assertPicked(document("com.android.externalstorage.documents", "primary:Pictures/stored.png"), stored);
        assertPicked(document("com.android.providers.downloads.documents", "5"), download);
        // image:7 must become a query on the images table with selection _id=? and argument 7 to
        // reach media.png.
        assertPicked(document("com.android.providers.media.documents", "image:7"), media);
    }

    @Test
    public void missingFileCancelledResultOrOtherTypeHandsNull() {
        choose("*/*");
        // A file URI whose file does not exist.
        answer(2, Activity.RESULT_OK, Uri.fromFile(new File("/no/such/file.png")));
        choose("*/*");
        // A cancelled result with no data.
        answer(2, Activity.RESULT_CANCELED, null);
        choose("*/*");
        // An authority with no provider registered, so no path resolves.
        answer(2, Activity.RESULT_OK, Uri.parse("content://unknown.provider/doc/1"));
        choose("*/*");
        // A downloads document id in the msf: form.
        answer(2, Activity.RESULT_OK, document("com.android.providers.downloads.documents", "msf:12"));
        // An accept type that is neither image, video nor any-file.
        choose("text/plain");
        // The page list is never cleared in this test, so the five nulls accumulate in order.
        assertPageGot(null, null, null, null, null);
    }

    @Test
    public void unmountedStorageToastsAndHandsNull() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Removed storage blocks the gallery item: a toast, nothing started, null to the page.
        shadowOf(choose("image/*")).clickOnItem(1);
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
        assertPageGot((Uri) null);
    }

    @Test
    public void olderWebViewsOpenTheDialogForImagesOnly() {
        List<Object> older = new ArrayList<>();
        // The three-argument openFileChooser handles older WebViews; a non-image type gets null
        // without any dialog.
        chrome.openFileChooser(older::add, "video/*", "");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(Arrays.asList((Object) null), older);
        chrome.openFileChooser(older::add, "image/*", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private AlertDialog choose(String acceptType) {
        // Mode, capture flag, title and hint are fixed; only the accept type varies.
        chrome.onShowFileChooser(screen.webView, pageCallback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // Callers with non-image types ignore the returned dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The app that the screen started for this request answers it; returns what the screen started. */
    private Intent answer(int requestCode, int resultCode, Uri data) {
        // Takes the oldest pending start-for-result, so each call consumes one request.
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // A null uri sends a null result intent, as an app returning no data would.
        shadowOf(screen.activity).receiveResult(started.intent, resultCode, data == null ? null : new Intent().setData(data));
        return started.intent;
    }

    private void assertPicked(Uri picked, File expected) {
        // Cleared so each pick is checked on its own.
        page.clear();
        choose("*/*");
        answer(2, Activity.RESULT_OK, picked);
        assertPageGot(Uri.fromFile(expected));
    }

    private void assertPageGot(Uri... values) {
        assertEquals(Arrays.asList(values), page);
    }

    private static File existingFile(String name) throws IOException {
        // Real files in the app cache dir, because a file URI reaches the page only when its file
        // exists.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        return file;
    }

    /** A documents provider of the device, as the package manager lists it. */
    private static Uri document(String authority, String documentId) {
        // Registers the authority as a documents provider in the package manager so
        // DocumentsContract.isDocumentUri accepts URIs built for it.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.name = authority;
        packageManager.addOrUpdateProvider(info);
        packageManager.addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    /** The device's content providers: the file path held for a URI, or for the row of a table that "_id=?" selects. */
    public static class PathProvider extends ContentProvider {
        /**
         * Static so the test and every authority registered with this class read one map.
         */
        static final Map<String, String> paths = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // For example, the images table URI with selection _id=? and argument 7 becomes the
            // table URI plus /7.
            String key = "_id=?".equals(selection) ? uri + "/" + selectionArgs[0] : uri.toString();
            if (paths.containsKey(key)) {
                // One value per row, so the projection must have one column, as a DATA-only query
                // does.
                cursor.addRow(new Object[]{paths.get(key)});
            }
            // Unknown keys give an empty cursor rather than null, which callers read as no path.
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
