/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), an ad service this project does not rebuild.
 * NOT the real SDK: a plain stand-in written from the project's caller (AppLovinAds), with only the
 * members it uses. It serves no ads. What the SDK reports once it is initialised.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }
}
