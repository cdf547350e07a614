/*
 * Holds one interstitial's countdown state, which Gson saves as JSON so a running countdown can
 * resume after a restart.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AdConfig implements Serializable {

    @Expose
    public long countdownTED;

    @Expose
    public boolean runningCD;

    @Expose
    public long lastTime;

    public AdConfig(long now){
        this.countdownTED = now;
    }

}
