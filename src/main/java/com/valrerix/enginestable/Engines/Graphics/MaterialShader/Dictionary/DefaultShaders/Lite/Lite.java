/*
 * Builds the "Lite/Diffuse" shader constructor with a LiteDiffuseBinder and base deferred vertex
 * and fragment sources. It then registers two RTCC conditions on the deferred stage, useWorldUV
 * and disableAlpha, before returning it.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Lite {

    public static ShaderConstructor buildDiffuse() {
        ShaderConstructor shader = new ShaderConstructor("Lite/Diffuse", new LiteDiffuseBinder());

        shader.setBaseDeferredVertex("Material/Lite/diffuseVertex");
        shader.setBaseDeferredFragment("Material/Lite/diffuseFragment");

        shader.addDeferredCondition(new RTCCCondition("useWorldUV"));
        shader.addDeferredCondition(new RTCCCondition("disableAlpha"));

        return shader;
    }

}
