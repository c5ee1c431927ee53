/*
 * Turns a Uri into a file path: a file: Uri gives its own path, and any other is queried through
 * the ContentResolver for the MediaStore DATA column of its first row.
 */
package com.alridex.veda;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePath {
    /** The file system path behind a file: or media content: Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            // A provider that refuses the query or lacks the column throws; that ends in null, as
            // an empty cursor does.
            e.printStackTrace();
        }
        return null;
    }
}
