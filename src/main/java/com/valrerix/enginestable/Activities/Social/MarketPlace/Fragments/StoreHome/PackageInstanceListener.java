/*
 * Callback fired when a package row is chosen, carrying the chosen package.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;

public interface PackageInstanceListener
{
    void selectPackage(StorePackage storePackage);
}
