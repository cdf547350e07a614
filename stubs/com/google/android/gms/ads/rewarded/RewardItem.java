/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. The reward of a rewarded ad: its type and amount.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
