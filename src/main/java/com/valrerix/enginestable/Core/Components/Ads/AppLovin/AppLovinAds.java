/*
 * Copies the user's stored ad and age consent choices into the AppLovin privacy settings. It then
 * selects MAX mediation and starts the SDK, which writes a debug log line when initialization
 * completes.
 */
package com.valrerix.enginestable.Core.Components.Ads.AppLovin;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valrerix.enginestable.Activities.InitScreen.UserAdsConsentScreen;
import com.valrerix.enginestable.Activities.InitScreen.UserTermsConsentScreen;

public abstract class AppLovinAds {

    public static void init(Context context) {

        // Consent counts as given only when the stored ads choice equals HasConsent, and any other
        // value reports no consent. All three privacy flags are set before initializeSdk, so the
        // SDK starts with them already in place.
        AppLovinPrivacySettings.setHasUserConsent(UserAdsConsentScreen.getTerms(context).getAds() == UserAdsConsentScreen.Terms.Ads.HasConsent, context);
        AppLovinPrivacySettings.setDoNotSell(UserAdsConsentScreen.getTerms(context).isDoNotSell(), context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(UserTermsConsentScreen.getTerms(context).isAgeRestricted(), context);

        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d("AppLovin", "Initialized success");
            }
        });

    }
}
