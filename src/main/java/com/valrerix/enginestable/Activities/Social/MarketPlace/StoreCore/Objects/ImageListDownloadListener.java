/*
 * Callback that StorePackage.downloadImageList runs once the new image list is built.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

public interface ImageListDownloadListener
{
    void onFinished();
}
