/*
 * Holds one media Uri waiting to be uploaded, an optional video link, and a try counter.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

import android.net.Uri;

public class PendingMediaUpload {
    private Uri uri;
    private String videoLink;
    /**
     * Starts at 0 and only grows, through addUploadTries; no method resets it.
     */
    private int uploadTries;

    public PendingMediaUpload(Uri uri) {
        this.uri = uri;
    }


    /**
     * The single-argument constructor leaves videoLink null.
     */
    public PendingMediaUpload(Uri uri, String videoLink) {
        this.uri = uri;
        this.videoLink = videoLink;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public int getUploadTries() {
        return uploadTries;
    }

    public void addUploadTries() {
        uploadTries++;
    }
}
