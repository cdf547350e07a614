/*
 * Builds a new ShaderConstructor for the atmospheric skybox, using an ASBinder. It sets the
 * Skybox/Atmos vertex and fragment base paths and adds three cloud conditions: a general cloud
 * switch and one each for cirrus and cumulus clouds.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class AtmosCubemapSkybox {

    public static ShaderConstructor build() {
        // The fully qualified name refers to the same class as the imported ShaderConstructor.
        ShaderConstructor shaderConstructor = new com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor(new ASBinder());

        shaderConstructor.setBasePosVertex("Skybox/Atmos/vertex");
        shaderConstructor.setBasePosFragment("Skybox/Atmos/fragment");

        shaderConstructor.addPosCondition(new RTCCCondition("enableClouds"));
        shaderConstructor.addPosCondition(new RTCCCondition("enableCirrusClouds"));
        shaderConstructor.addPosCondition(new RTCCCondition("enableCumulusClouds"));

        return shaderConstructor;
    }
}
