/*
 * Wraps one mesh from SUIBorderedModel.newVertex and resizes its vertex positions in place to a
 * pixel size and border. It remembers the last size and borders, so a call with unchanged values
 * returns without rewriting.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Model;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class SUIVertex {

    private final Vertex vertex;
    private final Vector2 scale;

    /**
     * Last borders applied. -99999 in both marks the border-free mode of updateWithoutBorder, and
     * scale starts at -9999 so a first call with an ordinary size rewrites.
     */
    private int bx = 4, by = 4;

    public SUIVertex() {
        vertex = SUIBorderedModel.newVertex();
        scale = new Vector2(-9999);
    }

    public void updateWithoutBorder(int width, int height){
        // Skips only when the size matches and the previous rewrite was also border-free, so
        // switching from update at the same size still rewrites.
        if(scale.equally(width, height) && bx == -99999 && by == -99999){
            return;
        }
        scale.set(width, height);
        //Clean the border
        bx = -99999;
        by = -99999;
        //Scale
        SUIBorderedModel.scaleWithoutBorder(vertex.getVertices(), width, height);
    }

    public void update(int width, int height, int border){
        update(width, height, border, border);
    }

    public void update(int width, int height, int border_x, int border_y){
        if(scale.equally(width, height) && bx == border_x && by == border_y){
            return;
        }

        scale.set(width, height);
        bx = border_x;
        by = border_y;

        SUIBorderedModel.scale(vertex.getVertices(), width, height, border_x, border_y);
    }

    public Vertex getVertex() {
        return vertex;
    }

    public NativeFloatBuffer getVertices() {
        return vertex.getVertices();
    }

    public NativeFloatBuffer getUVs() {
        return vertex.getUVs();
    }

    public NativeIntBuffer getTriangles() {
        return vertex.getTriangles();
    }
}
