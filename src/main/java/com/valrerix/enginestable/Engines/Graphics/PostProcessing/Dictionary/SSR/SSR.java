/*
 * Builds a new ShaderConstructor for screen-space reflections, using an SSRBinder with the SSR
 * vertex and fragment base paths. It registers six named pos conditions: two for fog and four that
 * control ray stepping, search and sampling.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSR;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SSR {

    public static ShaderConstructor build(){
        ShaderConstructor shaderConstructor = new ShaderConstructor(new SSRBinder());

        shaderConstructor.setBasePosVertex("SSR/vertex");
        shaderConstructor.setBasePosFragment("SSR/pos");

        // These fog names match the ones in Assembly.build, but here they are added to a separate
        // constructor.
        shaderConstructor.addPosCondition(new RTCCCondition("enableFog"));
        shaderConstructor.addPosCondition(new RTCCCondition("fogSQRT"));

        // The four stepping and sampling switches are added after the fog pair.
        shaderConstructor.addPosCondition(new RTCCCondition("isBinarySearchEnabled"));
        shaderConstructor.addPosCondition(new RTCCCondition("isAdaptiveStepEnabled"));
        shaderConstructor.addPosCondition(new RTCCCondition("isExponentialStepEnabled"));
        shaderConstructor.addPosCondition(new RTCCCondition("isSamplingEnabled"));

        return shaderConstructor;
    }
}
