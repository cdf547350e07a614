/*
 * Callback pair reporting an upload's success or an error message.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects;

public interface PackageUploadListener
{
    void onSucess();
    void onError(String errorMessage);
}
