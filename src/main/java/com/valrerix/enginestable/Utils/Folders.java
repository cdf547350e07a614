/*
 * Resolves storage paths as strings, returning an empty string instead of null when a folder
 * cannot be found; the Downloads lookup falls back to the app's own external folder.
 */
package com.valrerix.enginestable.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Folders {

    public static String getExternalStorageFolder(Context context) {
        if (context == null) return "";

        // getExternalFilesDir returns null when shared storage is unavailable, hence the
        // empty-string fallback.
        File extStore = context.getExternalFilesDir("");
        if (extStore != null) return extStore.getAbsolutePath();
        else {
            return "";
        }
    }

    public static String getDownloadsFolder(Context context) {
        File file = getDownloadsFolderFile();
        if (file != null) return file.getAbsolutePath();
        else return getExternalStorageFolder(context);
    }

    public static File getDownloadsFolderFile() {
        final File path =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
        return path;
    }
}
