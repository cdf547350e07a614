/*
 * Callback by which a search list adapter hands a chosen package onward.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Activities.Apdaters;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StorePackage;

public interface AdapterToActivity
{
    void openPackage(StorePackage storePackage);
}
