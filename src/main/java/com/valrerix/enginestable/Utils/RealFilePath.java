/*
 * Resolves a Uri to a file system path string, choosing the case by scheme and provider. A file
 * Uri gives its own path. A document Uri from the external storage, downloads or media provider is
 * mapped through its document id. Any other content Uri is queried directly. Every lookup that
 * needs a query goes through getDataColumn, and any case that finds nothing returns null.
 */
package com.valrerix.enginestable.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file system path behind a content or file Uri, or null when the provider does not
 * expose one.
 */
public class RealFilePath {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document ids take the form "<prefix>:<rest>", so "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg".
            String[] split = documentId.split(":");
            if ("com.android.externalstorage.documents".equals(authority)) {
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume maps to a path: the external storage directory, then
                    // "/", then the rest of the id. Any other volume returns null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself after its four-character prefix, so
                // "raw:/storage/x.pdf" gives "/storage/x.pdf".
                if (documentId.startsWith("raw:")) return documentId.substring(4);
                try {
                    // Any other downloads id must be a number, appended as the row id. A
                    // non-numeric id throws NumberFormatException and returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // The prefix picks the MediaStore collection and split[1] fills "_id=?", so
                // "image:42" queries the images collection for row 42.
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads only the DATA column of the first row. A null cursor, an empty result, a missing
     * column or any exception gives null, and try-with-resources closes any cursor that was
     * returned.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
