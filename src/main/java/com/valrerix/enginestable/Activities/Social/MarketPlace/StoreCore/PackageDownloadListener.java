/*
 * Callback for a package download that reports progress, failure, or success with the unzip
 * result.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;

public interface PackageDownloadListener {
    void onSuccess(PackageUnzip packageUnzip);

    void onError();

    void onProgress(int progress);
}
