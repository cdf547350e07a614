/*
 * Resolves one uniform location by name and caches it per program id, querying GL again only when
 * the shader passed in belongs to a different program.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;

public class ShaderAttribute {

    private String name;
    /**
     * Stays -1 until present or presentMandatory has resolved it.
     */
    private int loc = -1;
    /**
     * Starts at -99 so the first update performs a lookup.
     */
    private int lastProgram = -99;

    public ShaderAttribute(String name) {
        this.name = name;
    }

    public int get() {
        return loc;
    }

    private void update(Shader shader) {
        if (lastProgram != shader.getProgram()) {
            lastProgram = shader.getProgram();
            loc = OGLES.glGetUniformLocation(shader.getProgram(), name);
        }
    }

    public boolean present(Shader shader) {
        update(shader);
        return loc >= 0;
    }

    /**
     * Like present, but throws when the uniform is absent, so a true return is the only
     * non-throwing outcome.
     */
    public boolean presentMandatory(Shader shader) {
        update(shader);
        if (loc < 0) {
            throw new RuntimeException("The attribute " + name + " is not present here!");
        }
        return true;
    }

}
