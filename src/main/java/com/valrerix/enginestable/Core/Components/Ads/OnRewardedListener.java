/*
 * Callback for an earned ad reward, carrying a text value and an amount.
 */
package com.valrerix.enginestable.Core.Components.Ads;

public interface OnRewardedListener {
    void OnRewardedEarmedReward(String data, int quantity);
}
