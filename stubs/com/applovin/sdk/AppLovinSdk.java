/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), an ad service this project does not rebuild.
 * NOT the real SDK: a plain stand-in written from the project's caller (AppLovinAds), with only the
 * members it uses. It serves no ads. One instance per application; initialising finishes at once on the main thread.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        if (listener == null) return;
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(getInstance(context).mediationProvider);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
