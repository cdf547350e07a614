/*
 * Builds a new ShaderConstructor for SSAO: an SSAOBinder and the SSAO/pos fragment set through
 * setPosFragment, with no vertex and no conditions.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSAO;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class SSAO {

    public static ShaderConstructor build(){
        ShaderConstructor shaderConstructor = new ShaderConstructor(new SSAOBinder());

        shaderConstructor.setPosFragment("SSAO/pos");

        return shaderConstructor;
    }
}
