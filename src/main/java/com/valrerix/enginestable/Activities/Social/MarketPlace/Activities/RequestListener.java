/*
 * Callback for an upload request that succeeds, fails or is canceled.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities;

public interface RequestListener
{
    void onUploaded();
    void onError();
    void onCanceled();
}
