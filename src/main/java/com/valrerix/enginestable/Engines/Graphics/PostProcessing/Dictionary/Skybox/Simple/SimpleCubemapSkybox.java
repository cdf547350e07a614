/*
 * Builds a new ShaderConstructor for the simple skybox: an SSBinder, the Skybox/Lite base paths
 * and a single hasAlbedo condition; each call returns its own instance.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SimpleCubemapSkybox {

    public static ShaderConstructor build() {
        // This refers to the same class as the imported ShaderConstructor.
        ShaderConstructor shaderConstructor = new com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor(new SSBinder());

        shaderConstructor.setBasePosVertex("Skybox/Lite/vertex");
        shaderConstructor.setBasePosFragment("Skybox/Lite/pos");

        shaderConstructor.addPosCondition(new RTCCCondition("hasAlbedo"));

        return shaderConstructor;
    }
}
