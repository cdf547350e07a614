/*
 * Keeps a vertex and fragment source pair and compiles and links them into an OpenGL ES program
 * the first time getProgram is called, then returns the cached handle after that. The handle and
 * loaded flag are transient, so a deserialized instance builds its program again.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

public class ShadowMapShader {

    private transient int mProgram;

    private transient boolean shaderLoadedInOGL;

    private String vertexCode;
    private String fragmentCode;

    public ShadowMapShader(String vertexCode, String fragmentCode) {
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public String getFragmentCode() {
        return fragmentCode;
    }

    public void setFragmentCode(String fragmentCode) {
        this.fragmentCode = fragmentCode;
    }

    /**
     * The shader handles are kept only as locals, so the program handle is the only GL object this
     * class refers to after linking. Changing the sources after the first call leaves the cached
     * program as it was.
     */
    public int getProgram(){
        if(shaderLoadedInOGL)return mProgram;

        int vertexShader = OGLES.loadVertexShader(getVertexCode());
        int fragmentShader = OGLES.loadFragmentShader(getFragmentCode());

        int program = OGLES.glCreateProgram();    // create empty OpenGL ES Program

        OGLES.glAttachShader(program, vertexShader);   // add the vertex shader to program
        OGLES.glAttachShader(program, fragmentShader);

        OGLES.glLinkProgram(program);                  // creates OpenGL ES program executable

        mProgram = program;

        shaderLoadedInOGL = true;

        return program;
    }
}
