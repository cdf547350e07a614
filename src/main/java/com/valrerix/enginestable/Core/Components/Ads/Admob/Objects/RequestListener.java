/*
 * Reports whether showing an ad succeeded or failed; neither callback carries any data.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

public interface RequestListener {
    void onSuccess();

    void onError();
}
