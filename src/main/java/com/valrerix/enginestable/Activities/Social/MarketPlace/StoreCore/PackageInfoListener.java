/*
 * Two-outcome callback that either opens an activity or reports an error.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

public interface PackageInfoListener {
    void openActivity();

    void onError();
}
