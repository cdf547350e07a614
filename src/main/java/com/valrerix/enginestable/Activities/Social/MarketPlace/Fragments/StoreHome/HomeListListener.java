/*
 * Callback a home list uses to ask its host to open a category.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

import com.valrerix.enginestable.Activities.Social.MarketPlace.StoreCore.Objects.StoreHomeCategory;

public interface HomeListListener
{
    void openCategory(StoreHomeCategory category);
}
