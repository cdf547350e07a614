/*
 * Binder for the SSR pass; clone builds a fresh SSRBinder instead of copying this one.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSR;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class SSRBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new SSRBinder();
    }
}
