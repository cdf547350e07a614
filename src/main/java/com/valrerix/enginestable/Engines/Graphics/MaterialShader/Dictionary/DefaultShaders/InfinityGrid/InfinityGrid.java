/*
 * Registers the infinity grid material as the shader constructor "InfinityGrid/Simple", which
 * pairs a fresh InfinityGridBinder with the deferred vertex and fragment sources under
 * Material/InfinityGrid.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class InfinityGrid {

    public static ShaderConstructor build() {
        ShaderConstructor shader = new ShaderConstructor("InfinityGrid/Simple", new InfinityGridBinder());
        shader.setDeferredVertex("Material/InfinityGrid/vertex");
        shader.setDeferredFragment("Material/InfinityGrid/fragment");
        return shader;
    }

}
