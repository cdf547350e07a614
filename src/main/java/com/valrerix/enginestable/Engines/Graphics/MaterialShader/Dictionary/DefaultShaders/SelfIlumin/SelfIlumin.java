/*
 * Builds shader constructors for self-illuminated materials in two variants that share the
 * deferred sources, depth and shadow setters and five deferred conditions. They differ only in
 * their name and in whether the SelfIluminBinder gets true.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SelfIlumin {

    /**
     * Empty, because both builders are static and need no instance.
     */
    public SelfIlumin() {

    }

    public static ShaderConstructor simpleBuild() {
        ShaderConstructor sc = new ShaderConstructor("SelfIlumin/Simple", new SelfIluminBinder());

        sc.setDeferredVertex("Material/SelfIlumin/SimpleVertex");
        sc.setDeferredFragment("Material/SelfIlumin/SimpleFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        // This list registers enableFog, which the PBR standard build does not.
        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("hasHeight"));
        sc.addDeferredCondition(new RTCCCondition("discardEdges"));
        sc.addDeferredCondition(new RTCCCondition("enableFog"));

        return sc;
    }

    public static ShaderConstructor DIFBuild() {
        // Passing true to the binder is the only difference from simpleBuild apart from the name,
        // since the Simple shader sources are reused below.
        ShaderConstructor sc = new ShaderConstructor("SelfIlumin/DIF", new SelfIluminBinder(true));

        sc.setDeferredVertex("Material/SelfIlumin/SimpleVertex");
        sc.setDeferredFragment("Material/SelfIlumin/SimpleFragment");

        sc.setPTDepthVertex();
        sc.setPTDepthFragment();

        sc.setBaseShadowsVertex();
        sc.setBaseShadowsFragment();

        sc.addDeferredCondition(new RTCCCondition("hasAlbedo"));
        sc.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
        sc.addDeferredCondition(new RTCCCondition("hasHeight"));
        sc.addDeferredCondition(new RTCCCondition("discardEdges"));
        sc.addDeferredCondition(new RTCCCondition("enableFog"));

        return sc;
    }
}
