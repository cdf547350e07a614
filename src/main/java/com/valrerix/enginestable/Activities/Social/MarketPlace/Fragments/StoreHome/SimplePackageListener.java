/*
 * Single-method callback: OnClick takes no arguments, returns nothing.
 */
package com.valrerix.enginestable.Activities.Social.MarketPlace.Fragments.StoreHome;

public interface SimplePackageListener {
    void OnClick();
}
