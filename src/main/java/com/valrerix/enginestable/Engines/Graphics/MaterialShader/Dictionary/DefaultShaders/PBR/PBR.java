/*
 * Builds the shader constructor for the standard PBR material by pairing a PBRBinder with named
 * deferred vertex and fragment sources, the constructor's argument-free depth and shadow stage
 * setters, and twelve named deferred conditions. Each call returns a new constructor.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PBR {

    /**
     * Static factory whose returned constructor is keyed by the name "PBR/Standard" and belongs to
     * the caller.
     */
    public static ShaderConstructor standardBuild() {
        ShaderConstructor sc = new ShaderConstructor("PBR/Standard", new PBRBinder());

        //Operation
        sc.setDeferredVertex("Material/PBR/StandardVertex");
        sc.setDeferredFragment("Material/PBR/StandardFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        //RTCC
        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("hasNormal"));
        sc.addDeferredCondition(new RTCCCondition("hasRoughness"));
        sc.addDeferredCondition(new RTCCCondition("hasAO"));
        sc.addDeferredCondition(new RTCCCondition("hasEmissive"));
        sc.addDeferredCondition(new RTCCCondition("hasMetallic"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("receiveLight"));
        sc.addDeferredCondition(new RTCCCondition("hasHeight"));
        sc.addDeferredCondition(new RTCCCondition("discardEdges"));
        sc.addDeferredCondition(new RTCCCondition("disableTransparency"));
        sc.addDeferredCondition(new RTCCCondition("useWorldUV"));

        return sc;
    }
}
