/*
 * Binder for the atmospheric skybox; clone returns a freshly constructed ASBinder.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class ASBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new ASBinder();
    }
}
