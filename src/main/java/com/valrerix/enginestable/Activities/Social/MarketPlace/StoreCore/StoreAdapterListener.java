/*
 * Receives the id of the package row tapped in PackageAdapter.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore;

public interface StoreAdapterListener {
    void selectPackage(String id);
}
