/*
 * Holds the vertex attribute locations stored by QuadImage.attributes(); a negative value marks
 * one the shader lacks.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class QuadImageAttributes {
    public int position, uv;

    public QuadImageAttributes(int position, int uv) {
        this.position = position;
        this.uv = uv;
    }
}
