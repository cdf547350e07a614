package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class SSBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SSBinder();
    }
}
