/*
 * Lazily resolves the locations of indexed uniforms such as "name[0]" and "name[1]", plus the
 * plain name via noArray, caching them per program.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;

import java.util.ArrayList;
import java.util.List;

public class ShaderAttributeArray {

    private final String name;
    private final List<ShaderAttribute> attributeList = new ArrayList<>();
    private final ShaderAttribute noArray;
    /**
     * Starts at -99 so the first update runs before any entries exist.
     */
    private int lastProgram = -99;

    public ShaderAttributeArray(String name) {
        this.name = name;
        noArray = new ShaderAttribute(name);
    }

    public int get(int pos) {
        return attributeList.get(pos).get();
    }

    public int getNoArray() {
        return noArray.get();
    }

    /**
     * A different program clears every cached index, so locations are resolved again against the
     * new program.
     */
    private void update(Shader shader) {
        if (lastProgram != shader.getProgram()) {
            lastProgram = shader.getProgram();
            attributeList.clear();
        }
    }

    /**
     * A new entry is appended only when pos is at or beyond the list size, so indexes are expected
     * to be requested in order from 0 upward; get(pos) is valid only after present for that pos.
     */
    public boolean present(Shader shader, int pos) {
        update(shader);
        if (attributeList.size() <= pos) {
            ShaderAttribute shaderAttribute = new ShaderAttribute(name + "[" + pos + "]");
            attributeList.add(shaderAttribute);
            return shaderAttribute.present(shader);
        } else {
            return attributeList.get(pos).present(shader);
        }
    }

    public boolean presentNoArray(Shader shader) {
        return noArray.present(shader);
    }

}
