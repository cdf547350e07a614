/*
 * Clicks InitActivity's three consent buttons and then runs AppLovinAds.init. It checks that the
 * answers reach the "applovin_privacy" preferences as no consent, do-not-sell and not
 * age-restricted. It also checks that the "AppLovin" log tag records "Initialized success".
 */
package com.valrerix.enginestable.Core.Components.Ads.AppLovin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrerix.enginestable.Activities.InitScreen.InitActivity;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest {

    @Test
    public void theConsentAnswersReachTheAdSdkBeforeItStarts() {
        // A person accepts the terms (no age restriction), then refuses ads and asks not to be sold.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The click order matters: terms first, then the two refusals.
        init.findViewById(R.id.acceptTerms).performClick();
        init.findViewById(R.id.doNotSell).performClick();
        init.findViewById(R.id.denyAds).performClick();

        // As the editor does once per process, after the consent screens.
        AppLovinAds.init(init);
        // Runs work that init posted to the main thread, so its callbacks and log lines happen
        // before the checks.
        ShadowLooper.idleMainLooper();

        SharedPreferences privacy = init.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
        // Each default is the opposite of the expected value, so a missing key fails the check
        // instead of passing.
        assertFalse(privacy.getBoolean("has_user_consent", true));
        assertTrue(privacy.getBoolean("do_not_sell", false));
        assertFalse(privacy.getBoolean("age_restricted_user", true));
        boolean initialised = false;
        // Any log line under the tag may carry the message; they are OR-ed together.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovin")) {
            initialised |= item.msg.equals("Initialized success");
        }
        assertTrue(initialised);
    }
}
