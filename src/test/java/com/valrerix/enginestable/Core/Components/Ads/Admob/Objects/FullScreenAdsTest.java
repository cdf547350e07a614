/*
 * Tests the Interstitial, Rewarded and RewardedInterstitial slots by replacing each slot's ad with
 * an anonymous subclass of the Google Mobile Ads type. In each subclass, show fires at once the
 * callbacks stored by setFullScreenContentCallback. The onScreen field carries that callback
 * between the two overridden methods, and JUnit gives each test a new instance. The checks are
 * that the interstitial reports only success after it is shown and dismissed, and that the two
 * rewarded kinds start or queue no reload while their ad is on screen.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    /**
     * The activity is only created, not set up; the slots only need it as an argument.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private FullScreenContentCallback onScreen;

    @Test
    public void interstitialShownAndDismissedReportsSuccess() {
        Interstitial slot = new Interstitial("unit", "testInterstitial", 1000, activity, 1000);
        slot.ad = new InterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { onScreen = c; }
            // Expects the slot to set the content callback before it calls show, because show uses
            // onScreen.
            public void show(Activity a) { onScreen.onAdShowedFullScreenContent(); onScreen.onAdDismissedFullScreenContent(); }
        };
        // Marks the slot as loaded directly, so show runs without a real ad load.
        slot.loaded = true;
        final StringBuilder calls = new StringBuilder();
        slot.show(activity, new RequestListener() {
            public void onSuccess() { calls.append('s'); }
            public void onError() { calls.append('e'); }
        });
        // "s+" needs at least one success and no 'e', though success may be reported more than
        // once.
        assertTrue(calls.toString().matches("s+"));
    }

    @Test
    public void rewardedLoadsNothingWhileItsAdIsOnScreen() {
        Rewarded slot = new Rewarded("unit", "testRewarded", 1000, activity, null, 1000);
        slot.ad = new RewardedAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { onScreen = c; }
            public void show(Activity a, OnUserEarnedRewardListener l) { onScreen.onAdShowedFullScreenContent(); }
        };
        slot.loaded = true;
        slot.show(activity);
        // Two seconds of looper time lets any delayed reload run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Neither loading nor loadingerror may be set while the ad stays on screen, since no
        // dismissal is ever fired.
        assertFalse(slot.loading || slot.loadingerror);
    }

    @Test
    public void rewardedInterstitialQueuesNoLoadWhileItsAdIsOnScreen() {
        RewardedInterstitial slot = new RewardedInterstitial("unit", "testRewardedInterstitial", 1000, activity, null, 1000);
        slot.ad = new RewardedInterstitialAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { onScreen = c; }
            public void show(Activity a, OnUserEarnedRewardListener l) { onScreen.onAdShowedFullScreenContent(); }
        };
        slot.loaded = true;
        slot.show(activity);
        // Checked right after show, with no looper idle, so this shows that no delayed load was
        // even posted.
        assertFalse(slot.waitingPostDelay);
    }
}
