/*
 * Builds the descriptions of the two transparent material shaders, each a ShaderConstructor paired
 * with its own binder. Both builders name their own forward vertex and fragment sources, add the
 * shared PT depth and base shadow stages, and then register named forward conditions. The
 * self-illuminated build registers only hasAlbedo and enableAlphaCutout. The standard build
 * registers further conditions and one integer entry, MaxLights.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCInt;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Transparent {
    public static ShaderConstructor selfIluminBuild() {
        final ShaderConstructor constructor = new ShaderConstructor("Transparent/SelfIlumin", new TransparentSelfIluminBinder());

        constructor.setForwardVertex("Material/Transparent/SelfIluminVertex");
        constructor.setForwardFragment("Material/Transparent/SelfIluminFragment");

        constructor.setPTDepthVertex();
        constructor.setPTDepthFragment();

        constructor.setBaseShadowsVertex();
        constructor.setBaseShadowsFragment();

        // These names match the strings that TransparentSelfIluminBinder passes to setCondition in
        // parallelPreRender.
        constructor.addForwardCondition(new RTCCCondition("hasAlbedo"));
        constructor.addForwardCondition(new RTCCCondition("enableAlphaCutout"));

        return constructor;
    }

    public static ShaderConstructor standardBuild() {
        final ShaderConstructor constructor = new ShaderConstructor("Transparent/Standard", new TransparentStandardBinder());

        constructor.setForwardVertex("Material/Transparent/StandardVertex");
        constructor.setForwardFragment("Material/Transparent/StandardFragment");

        constructor.setPTDepthVertex();
        constructor.setPTDepthFragment();

        constructor.setBaseShadowsVertex();
        constructor.setBaseShadowsFragment();

        constructor.addForwardCondition(new RTCCCondition("hasAlbedo"));
        constructor.addForwardCondition(new RTCCCondition("enableAlphaCutout"));
        constructor.addForwardCondition(new RTCCCondition("hasRoughness"));
        constructor.addForwardCondition(new RTCCCondition("hasHeight"));
        constructor.addForwardCondition(new RTCCCondition("discardEdges"));
        constructor.addForwardCondition(new RTCCCondition("enableGGX"));
        constructor.addForwardCondition(new RTCCCondition("enableBRDF"));
        constructor.addForwardInteger(new RTCCInt("MaxLights"));
        constructor.addForwardCondition(new RTCCCondition("enableUncharted2"));
        constructor.addForwardCondition(new RTCCCondition("enableACES"));

        return constructor;
    }
}
