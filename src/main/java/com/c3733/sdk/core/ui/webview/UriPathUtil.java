/*
 * Resolves a content URI to a file path through the DATA column of a content-resolver query.
 */
package com.c3733.sdk.core.ui.webview;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

final class UriPathUtil {

    /** The file path that the content resolver holds for the URI, or null. */
    static String queryPath(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[]{MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, and a cursor without the DATA column throws
            // IllegalArgumentException; finally closes the cursor in either case.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
