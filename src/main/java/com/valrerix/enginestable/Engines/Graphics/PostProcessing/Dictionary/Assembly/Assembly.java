/*
 * Builds the two assembly post-processing shader setups, both driven by a LightningBinder. build
 * gives the main assembly pass the Assembly vertex and fragment base paths plus five named
 * conditions. buildSSRAssembly gives only the SSRAssembly base paths. Each call creates and
 * returns a new constructor, so callers never share one.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Assembly;

import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Light.LightningBinder;
import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Assembly {

    public static ShaderConstructor build(){
        ShaderConstructor shaderConstructor = new ShaderConstructor(new LightningBinder());

        shaderConstructor.setBasePosVertex("Assembly/vertex");
        shaderConstructor.setBasePosFragment("Assembly/pos");

        // The fog and tonemap switches are registered by name as pos conditions.
        shaderConstructor.addPosCondition(new RTCCCondition("enableFog"));
        shaderConstructor.addPosCondition(new RTCCCondition("fogSQRT"));

        shaderConstructor.addPosCondition(new RTCCCondition("enableTonemap"));
        shaderConstructor.addPosCondition(new RTCCCondition("enableUncharted2"));
        shaderConstructor.addPosCondition(new RTCCCondition("enableACES"));

        return shaderConstructor;
    }

    public static ShaderConstructor buildSSRAssembly(){
        // Unlike build, no conditions are added here.
        ShaderConstructor shaderConstructor = new ShaderConstructor(new LightningBinder());

        shaderConstructor.setBasePosVertex("SSRAssembly/vertex");
        shaderConstructor.setBasePosFragment("SSRAssembly/pos");

        return shaderConstructor;
    }
}
