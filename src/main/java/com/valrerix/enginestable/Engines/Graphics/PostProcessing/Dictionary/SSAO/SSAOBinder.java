/*
 * Binder for the SSAO pass; clone builds a fresh SSAOBinder instead of copying this one.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSAO;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class SSAOBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SSAOBinder();
    }
}
