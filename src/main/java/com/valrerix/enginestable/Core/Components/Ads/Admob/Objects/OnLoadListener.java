/*
 * Interstitial runs this callback each time an ad finishes loading successfully.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

public interface OnLoadListener {
    void onLoaded();
}
