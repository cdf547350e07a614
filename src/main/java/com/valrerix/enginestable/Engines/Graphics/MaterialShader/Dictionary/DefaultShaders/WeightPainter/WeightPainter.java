/*
 * Builds the shader constructor registered as Editor/Skin/Weight, pairing a new
 * WeightPainterBinder with the deferred vertex and fragment sources at the given resource paths.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class WeightPainter {
    public static ShaderConstructor build() {
        ShaderConstructor sd = new ShaderConstructor("Editor/Skin/Weight", new WeightPainterBinder());

        sd.setDeferredVertex("Material/WeightPainter/vertex");
        sd.setDeferredFragment("Material/WeightPainter/fragment");

        return sd;
    }
}
