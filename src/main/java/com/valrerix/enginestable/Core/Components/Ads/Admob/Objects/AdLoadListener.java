/*
 * Callback that receives a native ad after AdvancedNative.load has loaded it.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import com.google.android.gms.ads.nativead.NativeAd;

public interface AdLoadListener {
    void onLoad(NativeAd nativeAd);
}
