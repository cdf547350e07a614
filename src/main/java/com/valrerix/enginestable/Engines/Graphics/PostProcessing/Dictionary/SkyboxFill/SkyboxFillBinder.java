/*
 * Shader binder with no state of its own, so clone simply returns a fresh instance.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class SkyboxFillBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SkyboxFillBinder();
    }
}
