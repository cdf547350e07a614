/*
 * Callbacks for an embedded buy component to request closing or hand over a downloaded package.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import com.valrerix.enginestable.Utils.ZipC.PackageUnzip;

public interface EmbedBuyComponentListener
{
    void requestClose();
    void onDownloadPackage(PackageUnzip packageUnzip);
}
