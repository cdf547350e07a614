package com.valrerix.enginestable.Engines.Engine.TextRender.Lib;

/**
 * Vertex attributes of the text programs, by their GLSL names.
 */
public enum AttribVariable {
    A_Position("a_Position"),
    A_TexCoordinate("a_TexCoordinate"),
    A_MVPMatrixIndex("a_MVPMatrixIndex");

    private final String name;

    AttribVariable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
