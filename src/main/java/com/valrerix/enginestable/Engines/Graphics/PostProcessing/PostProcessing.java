/*
 * Holds the compiled form of a ShaderConstructor: a render pass and its shader binder. The build
 * overloads compile the pass first, passing the HDR flag, and then compile the binder. present
 * reports whether a pass was set.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing;

import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PostProcessing {

    //This Class store post processing information

    public RenderPass renderPass;

    public ShaderBinder shaderBinder;

    /**
     * An instance made with new rather than build keeps renderPass null, so this returns false.
     */
    public boolean present() {
        return renderPass != null;
    }

    /**
     * This overload compiles the pass with isHDR set to false.
     */
    public static PostProcessing build(ShaderConstructor shaderConstructor){
        return build(shaderConstructor, false);
    }

    public static PostProcessing build(ShaderConstructor shaderConstructor, boolean isHDR){
        PostProcessing postProcessing = new PostProcessing();

        postProcessing.renderPass = shaderConstructor.compilePosPass(isHDR);
        postProcessing.shaderBinder = shaderConstructor.compileShaderBinder();

        return postProcessing;
    }
}
