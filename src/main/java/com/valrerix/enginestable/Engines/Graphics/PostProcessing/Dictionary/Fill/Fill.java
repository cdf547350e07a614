/*
 * Builds a new ShaderConstructor for the fill render: a FillBinder, the FillRender vertex and
 * fragment base paths, and no conditions.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Fill;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Fill {

    public static ShaderConstructor build(){
        ShaderConstructor shaderConstructor = new ShaderConstructor(new FillBinder());
        shaderConstructor.setBasePosVertex("FillRender/Vertex");
        shaderConstructor.setBasePosFragment("FillRender/Fragment");
        return shaderConstructor;
    }

}
