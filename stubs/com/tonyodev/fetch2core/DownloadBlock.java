/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. How far a download has come: the bytes written and the percentage of the whole file
 * (-1 while the server gave no length).
 */
package com.tonyodev.fetch2core;

public class DownloadBlock {
    private final long downloadedBytes;
    private final int progress;

    public DownloadBlock(long downloadedBytes, long totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.progress = totalBytes > 0 ? (int) Math.min(100, downloadedBytes * 100 / totalBytes) : -1;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getProgress() {
        return progress;
    }
}
