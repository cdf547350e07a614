/*
 * Binder for the fill pass; clone builds a fresh FillBinder instead of copying this one.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Fill;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class FillBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new FillBinder();
    }
}
