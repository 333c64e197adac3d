package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A file path for a photo Uri, so that its EXIF data can be read. */
public class UriToUrl {

    /**
     * file: gives its path; content: gives the provider's _data column when it has one, else a
     * copy in the cache folder. Null when the photo can't be read.
     */
    public static String get(Context context, Uri uri) {
        // A file: Uri already names a local path, so no content resolver query is made.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The query may return a null cursor; try-with-resources skips closing a null resource,
        // and the column check below turns null into -1.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // The _data path is returned only when it names a readable file; anything else falls
            // through to the stream copy.
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null
                    && new File(cursor.getString(column)).canRead())
                return cursor.getString(column);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every call writes the same cache file, so a path returned earlier has its content
        // replaced by the next call.
        File copy = new File(context.getCacheDir(), "uri_photo");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ResMgr.copy(in, copy);
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
