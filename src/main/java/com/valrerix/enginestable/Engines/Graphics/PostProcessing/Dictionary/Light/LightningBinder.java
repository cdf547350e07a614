/*
 * Binder for the lighting and assembly passes; clone returns a freshly constructed
 * LightningBinder.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Light;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class LightningBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new LightningBinder();
    }
}
