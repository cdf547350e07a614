/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. A rewarded interstitial ad. load() never finds one, so no instance is ever handed out.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedInterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedInterstitialAdLoadCallback callback) {
        LoadAdError.postNoFill(adUnitId, callback::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
