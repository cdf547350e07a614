/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), an ad service this project does not rebuild.
 * NOT the real SDK: a plain stand-in written from the project's caller (AppLovinAds), with only the
 * members it uses. It serves no ads. The user's privacy choices, kept in the app's private preferences.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static final String PREFERENCES = "applovin_privacy";

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        store(context, "has_user_consent", hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        store(context, "do_not_sell", doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        store(context, "age_restricted_user", isAgeRestrictedUser);
    }

    private static void store(Context context, String key, boolean value) {
        if (context == null) return;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
