/*
 * Holds a Shader weakly, together with copies of its GL ids, so the GPU objects can still be
 * deleted after the Shader itself has been garbage-collected. lpUpdate calls validate to find
 * collected Shaders, while destroyImmediate uses weakTest and get to match a live one.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import java.lang.ref.WeakReference;

public class ShaderReference {
    /**
     * geometryShader is -1 when the program has no geometry stage.
     */
    public final int program, vertexShader, geometryShader, fragmentShader;

    public WeakReference<Shader> weakShader = null;

    public ShaderReference(Shader shader, int program, int vertexShader, int fragmentShader){
        this.weakShader = new WeakReference<>(shader);
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = -1;
        this.fragmentShader = fragmentShader;
    }
    public ShaderReference(Shader shader, int program, int vertexShader, int geometryShader, int fragmentShader){
        this.weakShader = new WeakReference<>(shader);
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;
    }

    public boolean validate(){
        return weakShader.get() != null;
    }

    public boolean weakTest(){
        return weakShader.get() != null;
    }
    public Shader get(){
        return weakShader.get();
    }
}
