/*
 * Each call returns a new ShaderConstructor that pairs a SkyboxFillBinder with the vertex and
 * fragment source paths under Skybox/Atmos.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SkyboxFill {
    public static ShaderConstructor build() {
        ShaderConstructor shaderConstructor = new ShaderConstructor(
                new SkyboxFillBinder()
        );
        shaderConstructor.setBasePosVertex("Skybox/Atmos/FillVertex");
        shaderConstructor.setBasePosFragment("Skybox/Atmos/FillFragment");
        return shaderConstructor;
    }
}
