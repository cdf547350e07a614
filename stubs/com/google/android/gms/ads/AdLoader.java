/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. Loads native ads; the stand-in has none, so the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdLoader", "no native ad for " + adUnitId + (listener == null ? " (no listener)" : "") + " (ads stand-in)");
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}
