/*
 * Builds a lighting ShaderConstructor for one light variant, using a LightningBinder. The path is
 * appended to "Lightning/", so "NS_Point" gives "Lightning/NS_Point". Only a fragment is set,
 * through setPosFragment, and GGX and BRDF conditions are added.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Light;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Lightning {
    public static ShaderConstructor build(String path){
        ShaderConstructor shaderConstructor = new ShaderConstructor(new LightningBinder());

        shaderConstructor.setPosFragment("Lightning/"+path);

        shaderConstructor.addPosCondition(new RTCCCondition("enableGGX"));
        shaderConstructor.addPosCondition(new RTCCCondition("enableBRDF"));
        return shaderConstructor;
    }
}
