/*
 * Pairs a source Uri with the PFile it will be imported as; the constructor and setters store
 * values without checks, so either field may be null.
 */
package com.valrerix.enginestable.IntentFilters.Importer;

import android.net.Uri;

import com.valrerix.enginestable.Utils.ProjectFile.PFile;

/**
 * Class used to save uri/file pairs
 */
public class ImportPair {
    private Uri uri;
    private PFile pFile;

    public ImportPair(Uri uri, PFile pFile) {
        this.uri = uri;
        this.pFile = pFile;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public PFile getpFile() {
        return pFile;
    }

    public void setpFile(PFile pFile) {
        this.pFile = pFile;
    }
}
