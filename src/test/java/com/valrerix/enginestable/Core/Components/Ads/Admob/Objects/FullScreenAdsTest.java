package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private FullScreenContentCallback onScreen;

    @Test
    public void interstitialShownAndDismissedReportsSuccess() {
        Interstitial slot = new Interstitial("unit", "testInterstitial", 1000, activity, 1000);
        slot.ad = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { onScreen = c; }
            public void show(Activity a) { onScreen.onAdShowedFullScreenContent(); onScreen.onAdDismissedFullScreenContent(); }
        };
        slot.loaded = true;
        final StringBuilder calls = new StringBuilder();
        slot.show(activity, new RequestListener() {
            public void onSuccess() { calls.append('s'); }
            public void onError() { calls.append('e'); }
        });
        assertTrue(calls.toString().matches("s+"));
    }
}
